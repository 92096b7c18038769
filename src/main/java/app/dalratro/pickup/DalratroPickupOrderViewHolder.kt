/*
 * Fills one pickup order row in a RecyclerView list. bind copies the order's id, job and PO
 * numbers and date into text views. It then shows either a "previously requested" label or a
 * selection checkbox, and sets a payment label whose text and click action depend on the order's
 * payment state. Checkbox toggles go through onCheckedChanged, which either refuses to select an
 * order that must be paid first (offering the QR payment callback) or stores the choice on the
 * order and emits it to isOrderSelected. Details clicks emit the order to isOrderDetailedSelected.
 */
package app.dalratro.pickup

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.account.usecase.OrderSearchFilter
import com.jakewharton.rxbinding4.widget.checkedChanges
import io.reactivex.rxjava3.disposables.CompositeDisposable
import koin.locator.ServiceLocator
import io.reactivex.rxjava3.kotlin.addTo
import app.rx.RelaySubject
import com.selveno.presentation.R
import app.util.AppUtils
import app.util.ExpressOrderBinder.bindJobNumberOnly
import app.util.ExpressOrderBinder.bindOrderNumbers
import app.util.ExpressOrderBinder.bindPoNumberOnly
import app.util.showErrorDialogOrderMustBePaidForDalratroCheckIn
import com.selveno.domain.models.orders.ExpressOrder

/**
 * This class is the View Holder that contains the views of a single express order list item.
 */
class DalratroPickupOrderViewHolder(
    private val view: View,
    private val isOrderSelected: RelaySubject<Boolean>,
    private val isOrderDetailedSelected: RelaySubject<ExpressOrder>,
    private val font: Typeface,
    private val bold: Typeface,
    private val createQrPaymentCallback: (ExpressOrder) -> Any,
    private val canOrderBePaidUseCase: OrderSearchFilter = ServiceLocator.get(OrderSearchFilter::class.java)
) : RecyclerView.ViewHolder(view) {

    private val itemContainer: ConstraintLayout = view.findViewById(R.id.dalratro_pickup_order_item_container)
    private val orderNumberText: TextView = view.findViewById(R.id.dalratro_pickup_order_number)
    private val jobNumberText: TextView = view.findViewById(R.id.dalratro_pickup_job_number)
    private val orderDateText: TextView = view.findViewById(R.id.dalratro_pickup_order_date)
    private val poNumberText: TextView = view.findViewById(R.id.dalratro_pickup_po_number)
    private val alreadyRequestedText: TextView = view.findViewById(R.id.dalratro_pickup_already_requested)
    private val checkBox: AppCompatCheckBox = view.findViewById(R.id.dalratro_pickup_checkbox)
    private val paymentText: TextView = view.findViewById(R.id.dalratro_pickup_payment)
    private val detailsButton: ImageButton = view.findViewById(R.id.dalratro_pickup_order_details_image_button)

    /**
     * Each bind adds one checkedChanges subscription here; nothing in this class disposes or
     * clears it.
     */
    val disposables = CompositeDisposable()

    /**
     * Every text view gets the regular font except the requested label, which gets bold; this runs
     * on every bind.
     */
    private fun applyFonts() {
        orderNumberText.typeface = font
        jobNumberText.typeface = font
        orderDateText.typeface = font
        paymentText.typeface = font
        alreadyRequestedText.typeface = bold
    }

    /**
     * The clicked view is ignored; only the order reaches the QR payment callback.
     */
    private fun onPaymentButtonClick(order: ExpressOrder, view: View?) =
        createQrPaymentCallback.invoke(order)

    /**
     * order!! throws a NullPointerException if the row was bound with a null order; otherwise
     * listeners receive the order whose details were asked for.
     */
    private fun onDetailsButtonClick(order: ExpressOrder?, view: View?) =
        isOrderDetailedSelected.onNext(order!!)

    /**
     * Requested rows hide the checkbox and make the container unclickable. Other rows restore the
     * checkbox from order.isSelected and let a tap anywhere on the container toggle it. Both
     * branches end with a fresh checkedChanges subscription.
     */
    private fun bindCheckBoxState(
        context: Activity, alreadyRequested: Boolean, expressOrder: ExpressOrder?, position: Int
    ) {
        if (alreadyRequested) { // If already has been requested by a user
            alreadyRequestedText.visibility = View.VISIBLE
            checkBox.visibility = View.GONE

            val requestor = expressOrder?.dalratro?.requestor // User who requested the order
            alreadyRequestedText.text =
                context.getString(R.string.dalratro_pickup_order_previously_requested, requestor)

            itemContainer.isClickable = false
        } else {
            alreadyRequestedText.visibility = View.GONE
            checkBox.visibility = View.VISIBLE
            // The checked state is restored before the subscription below exists. skip(1) then
            // drops the current value that checkedChanges emits on subscribe, so restoring the
            // state is not reported as a user selection.
            checkBox.isChecked = expressOrder?.isSelected ?: false
            itemContainer.isClickable = true
            itemContainer.setOnClickListener { checkBox.isChecked = !checkBox.isChecked }
        }

        // Needed for when people want to use TalkBack, Android screen reader
        checkBox.contentDescription = String.format(
            context.getString(R.string.cd_dalratro_pickup_select_orders_checkbox_with_position), position
        )

        // Skip the initial events
        checkBox.checkedChanges().skip(1)
            .subscribe { wasChecked -> onCheckedChanged(expressOrder, context, wasChecked) }.addTo(disposables)
    }

    private fun onCheckedChanged(order: ExpressOrder?, context: Activity, isChecked: Boolean) {
        // Example: checking an order with mustBePaid true unchecks the box at once. That
        // programmatic uncheck fires this handler again with false, which takes the else branch:
        // isSelected becomes false and false is emitted.
        if (order?.mustBePaid == true && isChecked) { // Check if the order requires payment and is being checked
            checkBox.isChecked = false // Previous state is reset

            // Show dialog alert requesting confirmation
            showErrorDialogOrderMustBePaidForDalratroCheckIn(
                context,
                R.string.dalratro_pickup_order_error_dialog_must_be_paid_title,
                R.string.dalratro_pickup_order_error_dialog_must_be_paid_button_pay,
                R.string.dalratro_pickup_order_error_dialog_must_be_paid_button_cancel
            ) {
                // Confirming the dialog runs the same QR payment callback as the payment label.
                createQrPaymentCallback.invoke(order)
            }
        } else {
            // The selection is kept on the order model itself, so bindCheckBoxState can read it
            // back when the row is rebound.
            order?.isSelected = isChecked
            isOrderSelected.onNext(isChecked)
        }
    }

    // Needed for when people want to use TalkBack, Android screen reader
    private fun setContentDescriptions(position: Int, context: Context) {
        // Each description is formatted with the row position so a screen reader can tell rows
        // apart.
        with(context) {
            orderNumberText.contentDescription = String.format(
                getString(R.string.cd_dalratro_pickup_select_orders_order_number), position
            )
            detailsButton.contentDescription = String.format(
                getString(R.string.cd_dalratro_pickup_select_orders_orders_details_icon), position
            )
            jobNumberText.contentDescription = String.format(
                getString(R.string.cd_dalratro_pickup_select_orders_job), position
            )
            alreadyRequestedText.contentDescription = String.format(
                getString(R.string.cd_dalratro_pickup_select_orders_requested_by), position
            )
            orderDateText.contentDescription = String.format(
                getString(R.string.cd_dalratro_pickup_select_orders_order_date), position
            )
            poNumberText.contentDescription = String.format(
                getString(R.string.cd_dalratro_pickup_select_orders_po_number), position
            )
            paymentText.contentDescription = String.format(
                getString(R.string.cd_dalratro_pickup_select_orders_pay_now), position
            )
        }
    }

    /**
     * Runs for every (re)bind and accepts a null order: the order number text becomes empty, the
     * date is formatted from a null createDate, and the checkbox is shown.
     */
    fun bind(context: Activity, order: ExpressOrder?, position: Int) {
        // A null order or missing dalratro data is treated as not requested, so the checkbox is
        // shown.
        val alreadyRequested = order?.dalratro?.requested ?: false

        applyFonts()

        orderNumberText.text = order?.orderId

        // Order matters here. An order that passes hasRequiredIds goes to bindOrderNumbers even if
        // it also has a job or PO number; job-only is tried next, then PO-only. The else branch
        // hides only poNumberText and leaves jobNumberText as a previous bind left it.
        when {
            order?.hasRequiredIds() == true ->
                bindOrderNumbers(context, poNumberText, jobNumberText, order)
            order?.hasJobNumber() == true ->
                bindJobNumberOnly(context, poNumberText, jobNumberText, order)
            order?.hasPoNumber() == true ->
                bindPoNumberOnly(context, poNumberText, jobNumberText, order)
            else -> poNumberText.visibility = View.GONE
        }

        orderDateText.text = AppUtils.formatApiDate(context, order?.createDate)

        bindCheckBoxState(context, alreadyRequested, order, position)

        // The use case is checked first, so an order it matches shows the QR action even if it
        // also requires payment. The second branch treats a null isPaid as unpaid and shows a
        // warning with no click action.
        if (canOrderBePaidUseCase.matches(order)) {
            order?.let {
                paymentText.setText(R.string.create_payment_qr)
                paymentText.setTextColor(ContextCompat.getColor(context, R.color.pay_now_text))
                paymentText.setOnClickListener { view -> onPaymentButtonClick(it, view) }
            }
        } else if (order?.requiresPayment() == true && order.isPaid != true) {
            paymentText.text = context.getString(R.string.order_must_be_paid_shorter_message)
            paymentText.setTextColor(ContextCompat.getColor(context, R.color.payment_required_text))
            paymentText.setOnClickListener(null)
        } else {
            // Clearing the text stops a recycled holder from showing the payment label of a
            // previous order; the click listener set earlier is cleared too, the color is not reset.
            paymentText.text = ""
            paymentText.setOnClickListener(null)
        }

        // The listener captures the order as bound, including null.
        detailsButton.setOnClickListener { view -> onDetailsButtonClick(order, view) }
        setContentDescriptions(position, context)
    }
}
