/*
 * Shows an order's QR code in a dialog, with its ticket number and, when present, its PO number.
 * showQrCode packs the three strings into the fragment arguments under fixed keys and shows the
 * fragment. onCreate reads them back into lateinit fields. onCreateDialog then inflates the
 * layout, fills the texts, draws the code and wraps the view in an AlertDialog, so it relies on
 * onCreate having set those fields first.
 */
package com.dalratro.presentation.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.es.CEdev.customViews.QuickResponseCodeView
import com.selveno.presentation.R

class QRCodeDialogFragment : DialogFragment() {

    companion object Factory {

        private val LOG_TAG = QRCodeDialogFragment::class.java.simpleName

        /**
         * An empty poNumber hides the PO line in the dialog.
         */
        fun showQrCode(orderId: String,
                                      poNumber: String,
                                      ticketNumber: String,
                                      fragmentManager: FragmentManager): QRCodeDialogFragment {

            val fragment = QRCodeDialogFragment()

            val bundle = Bundle()
            // These keys must match the ones read back in onCreate, or that call throws.
            bundle.putString("dalratro_ticket_number", ticketNumber)
            bundle.putString("dalratro_order_id", orderId)
            bundle.putString("dalratro_po_number", poNumber)

            fragment.arguments = bundle

            fragment.show(fragmentManager, LOG_TAG)

            return fragment
        }
    }

    private lateinit var btnActionHighlighted: Button
    private lateinit var tvTitle: TextView
    private lateinit var tvPONumber: TextView
    private lateinit var orderId: String
    private lateinit var ticketNumber: String
    private lateinit var poNumber: String

    /**
     * A missing key throws IllegalArgumentException here, so onCreateDialog never reads an unset
     * lateinit field.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        //retrieve from bundle
        if (bundle != null) {
            ticketNumber = bundle.getString("dalratro_ticket_number") ?: throw IllegalArgumentException("dalratro_ticket_number is null")
            orderId = bundle.getString("dalratro_order_id") ?: throw IllegalArgumentException("dalratro_order_id is null")
            poNumber = bundle.getString("dalratro_po_number") ?: throw IllegalArgumentException("dalratro_po_number is null")

        }
        // A null bundle skips the block above and throws here instead.
        bundle ?: throw IllegalArgumentException("Argument object is null")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        var dialog: AlertDialog? = null

        // With no attached activity this block is skipped, dialog stays null and the last line
        // throws IllegalStateException.
        activity?.let { fragmentActivity ->

            val layoutInflater = requireActivity().layoutInflater

            val view = layoutInflater.inflate(R.layout.dalratro_qrcode_dialog_fragment, null)
            btnActionHighlighted = view.findViewById(R.id.btnHighlightedAction)
            tvTitle = view.findViewById(R.id.tvTitle)
            tvPONumber = view.findViewById(R.id.tv_po_number_dalratro_qr_ticket)

            tvTitle.text = this@QRCodeDialogFragment.context?.getString(R.string.dalratro_qr_code_dialog_title, ticketNumber)

            // Example: a poNumber of "" sets the PO view to GONE, so it takes no space, rather
            // than showing an empty label.
            if (poNumber.isNotEmpty()) {
                tvPONumber.text = this@QRCodeDialogFragment.context?.getString(R.string.dalratro_qr_code_dialog_po_number, poNumber)
            } else {
                tvPONumber.visibility = View.GONE
            }

            val quickResponseCodeView = view.findViewById<QuickResponseCodeView>(R.id.qr_code)
            // The QR code encodes the order id, not the ticket or PO number, at the view's fixed
            // bitmapSize.
            quickResponseCodeView.showQrCode(orderId, context, QuickResponseCodeView.bitmapSize)
            // The only button just closes the dialog, and no result is sent back to the caller.
            btnActionHighlighted.setOnClickListener {
                dismiss()
            }

            dialog = fragmentActivity.let {
                val builder = AlertDialog.Builder(it)
                builder.setView(view)
                builder.create()
            }
        }

        return dialog ?: throw IllegalStateException("Activity cannot be null")
    }
}
