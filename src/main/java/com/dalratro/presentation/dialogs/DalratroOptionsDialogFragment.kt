/*
 * Shows a dialog that lists Dalratro card orders with one button per order, plus a cancel button
 * and a view-order button, and reports which one the user tapped. The companion show() puts the
 * orders into the arguments Bundle, sets the RelaySubject directly, shows the fragment and then
 * attaches an ActionListener that forwards to the caller's listener. onCreateDialog reads the
 * orders back, fills the container through populateOrders and wires the two fixed buttons. An
 * order button emits that order on the subject, cancel calls onDismiss, view calls onConfirm, and
 * a dialog cancel calls onCancel; each path then calls dismiss().
 */
package com.dalratro.presentation.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.callback.ActionListener
import alnerix.DalratroCardOrder
import app.rx.RelaySubject
import res.LayoutIds
import res.ResourceIds
import app.resources.ViewIds

class DalratroOptionsDialogFragment : DialogFragment() {

    /**
     * Filled from the arguments in onCreateDialog; populateOrders reads it, so it must be assigned
     * before that call or the lateinit access throws.
     */
    private lateinit var orders: ArrayList<DalratroCardOrder>
    /**
     * Set by show() on the instance itself rather than through the arguments Bundle, so it exists
     * only on a fragment created by show().
     */
    private lateinit var getOrderClickEvent: RelaySubject<DalratroCardOrder>
    /**
     * Null until show() calls setListener; every callback uses ?. so a click before then sends
     * nothing.
     */
    private var listener: ActionListener? = null
    private lateinit var ordersContainer: LinearLayout
    private lateinit var btnCancelDalratro: Button
    private lateinit var btnViewDalratroOrder: Button

    private fun setListener(listener: ActionListener) {
        this.listener = listener
    }

    // Prefers the PO number, then the job number, then the order id.
    private fun formatOrderLabel(order: DalratroCardOrder, activity: FragmentActivity): CharSequence {
        // poNumber is read as non-null while jobNumber may be null. Example: an empty poNumber and
        // a jobNumber of "J12" use the job-number template; if both are empty, the orderId fills
        // the order-number template.
        return if (order.poNumber.isNotEmpty()) {
            String.format(activity.getString(ResourceIds.dalratro_ticket_number_po_number), order.poNumber)
        } else if (!order.jobNumber.isNullOrEmpty()) {
            String.format(activity.getString(ResourceIds.dalratro_status_number_job_number), order.jobNumber)
        } else {
            String.format(activity.getString(ResourceIds.dalratro_status_number_order_number), order.orderId)
        }
    }

    private fun onCancelClicked(viewInstance: DalratroOptionsDialogFragment, view: View) {
        listener?.onDismiss()
        viewInstance.dismiss()
    }

    /**
     * Clears the container in the inflated dialog view and adds one item per order, in list order;
     * an empty list leaves it empty. Each button's text nests the order label inside the prefix
     * template, and its click goes to onOrderClicked with that order.
     */
    private fun populateOrders(
        view: View,
        inflater: LayoutInflater,
        activity: FragmentActivity
    ): LinearLayout {
        ordersContainer = view.findViewById(ViewIds.dalratro_options_orders_container)
        // Clearing first means a repeated call replaces the rows instead of adding a second set.
        ordersContainer.removeAllViews()
        orders.map { order ->
            val orderView = inflater.inflate(LayoutIds.item_dalratro_order, null)
            val button = orderView.findViewById<Button>(ViewIds.btnViewExpressOrder)
            button.text = String.format(
                activity.getString(ResourceIds.dalratro_options_dialog_button_view_order_with_prefix),
                formatOrderLabel(order, activity)
            )
            button.setOnClickListener { view -> onOrderClicked(this, order, view) }
            ordersContainer.addView(orderView)
        }
        return ordersContainer
    }

    /**
     * The fixed view button confirms through the listener only; unlike the per-order buttons, it
     * emits nothing on the subject.
     */
    private fun onViewOrderClicked(viewInstance: DalratroOptionsDialogFragment, view: View) {
        listener?.onConfirm()
        viewInstance.dismiss()
    }

    /**
     * The subject gets the tapped order before the dialog closes; no ActionListener callback fires
     * on this path.
     */
    private fun onOrderClicked(
        viewInstance: DalratroOptionsDialogFragment,
        order: DalratroCardOrder,
        view: View
    ) {
        getOrderClickEvent.onNext(order)
        viewInstance.dismiss()
    }

    /**
     * Needs a host activity and non-null arguments, and throws IllegalStateException or
     * IllegalArgumentException if either is missing. The orders must be read before populateOrders
     * runs. The custom view is inflated with no parent and passed to AlertDialog.Builder.setView,
     * so only its own buttons are used.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            arguments?.apply {
                orders =
                    getSerializable(KEY_ORDERS_TO_CHANGE) as ArrayList<DalratroCardOrder>
            } ?: throw IllegalArgumentException("Argument object is null")
            val inflater = it.layoutInflater
            val view = inflater.inflate(LayoutIds.dialog_dalratro_options, null)
            ordersContainer = populateOrders(view, inflater, it)
            btnCancelDalratro = view.findViewById(ViewIds.btnCancelDalratro)
            btnViewDalratroOrder = view.findViewById(ViewIds.btnViewDalratroOrder)
            btnCancelDalratro.setOnClickListener { view -> onCancelClicked(this, view) }
            btnViewDalratroOrder.setOnClickListener { view -> onViewOrderClicked(this, view) }
            AlertDialog.Builder(it).let { builder ->
                builder.setView(view)
                builder.create()
            }
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    /**
     * Any pause, such as the app going to the background, closes the dialog, and no listener
     * callback is sent.
     */
    override fun onPause() {
        super.onPause()
        dismiss()
    }

    /**
     * Runs when the dialog is cancelled, for example by the back key; the listener hears onCancel
     * before dismiss().
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onCancel()
        dismiss()
    }

    companion object {
        val TAG: String = DalratroOptionsDialogFragment::class.java.simpleName
        /**
         * Bundle key shared by show(), which writes the order list, and onCreateDialog, which
         * reads it back.
         */
        const val KEY_ORDERS_TO_CHANGE = "cancel_orders"

        /**
         * The subject is set before the fragment is shown so that it is ready when onCreateDialog
         * builds the buttons. The listener is attached after show() and wrapped so that each of
         * its three callbacks passes straight through.
         */
        fun show(
            listener: ActionListener,
            fragmentManager: FragmentManager,
            orders: ArrayList<DalratroCardOrder>,
            orderClickObservable: RelaySubject<DalratroCardOrder>
        ): DalratroOptionsDialogFragment {
            val dialog = DalratroOptionsDialogFragment()
            val arguments = Bundle()
            arguments.putSerializable(KEY_ORDERS_TO_CHANGE, orders)
            dialog.arguments = arguments
            dialog.getOrderClickEvent = orderClickObservable
            dialog.show(fragmentManager, TAG)
            dialog.setListener(object : ActionListener {
                override fun onDismiss() {
                    listener.onDismiss()
                }

                override fun onConfirm() {
                    listener.onConfirm()
                }

                override fun onCancel() {
                    listener.onCancel()
                }

            })
            return dialog
        }
    }
}
