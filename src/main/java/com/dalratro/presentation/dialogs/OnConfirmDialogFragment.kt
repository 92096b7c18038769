/*
 * Shows a confirmation dialog whose title depends on whether the order is unpaid and paid in cash,
 * and reports the answer to a CompletableObserver. Only the title and a highlighted button text go
 * to argumentsBuilder, with no description and no plain button text.
 */
package com.dalratro.presentation.dialogs

import android.content.Context
import androidx.fragment.app.FragmentManager
import app.api.Listener
import com.es.CEdev.customViews.BaseDialogFragment
import io.reactivex.rxjava3.core.CompletableObserver
import res.ResourceIds

class OnConfirmDialogFragment : BaseDialogFragment() {

    companion object {
        val TAG: String = OnConfirmDialogFragment::class.java.simpleName
        fun show(
            isNotPaidAndCashOrder: Boolean,
            confirm: CompletableObserver,
            context: Context,
            fragmentManager: FragmentManager
        ): BaseDialogFragment {
            val dialog = OnConfirmDialogFragment()
            // A value of true selects the cash-order title and false the non-cash title; both
            // cases use the same highlighted button text, taken from the non-cash resource.
            val dialogTitle = if (isNotPaidAndCashOrder) {
                context.getString(ResourceIds.dalratro_pickup_dialog_cash_order_title)
            } else {
                context.getString(ResourceIds.dalratro_pickup_dialog_non_cash_order_title)
            }
            val args = argumentsBuilder.buildArguments(
                title = dialogTitle,
                highlightedButtonText = context.getString(ResourceIds.dalratro_pickup_dialog_non_cash_order_action_highlighted)
            )
            dialog.arguments = args
            dialog.show(fragmentManager, TAG)
            dialog.setClickListener(DialogResultAdapter(confirm))
            return dialog
        }

        /**
         * stop() completes the confirm observer so the caller goes ahead; start() errors it, so
         * the caller goes ahead only on completion.
         */
        private class DialogResultAdapter(val confirm: CompletableObserver) : Listener {
            override fun stop() {
                confirm.onComplete()
            }

            override fun start() {
                confirm.onError(Throwable("User did not want to sign in"))
            }
        }
    }
}
