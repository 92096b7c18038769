/*
 * Shows a dialog that offers to call the branch at the given number and reports the answer to a
 * CompletableObserver. The phone number is formatted by formatPhoneNumber and substituted into the
 * message resource, which goes in as the dialog title with no separate description. The
 * highlighted and plain button texts come from resources, and the adapter is attached after
 * show(), as in the sibling dialogs.
 */
package com.dalratro.presentation.dialogs

import android.content.Context
import androidx.fragment.app.FragmentManager
import app.api.Listener
import com.es.CEdev.customViews.BaseDialogFragment
import io.reactivex.rxjava3.core.CompletableObserver
import res.ResourceIds
import util.formatPhoneNumber

/**
 * Offers a call to the branch; the result completes or errors the given CompletableObserver.
 */
class MakeCallDialogFragment : BaseDialogFragment() {

    companion object {
        val TAG: String = MakeCallDialogFragment::class.java.simpleName
        fun show(
            phoneNumber: String,
            makeCall: CompletableObserver,
            context: Context,
            fragmentManager: FragmentManager
        ): BaseDialogFragment {
            val dialog = MakeCallDialogFragment()
            val dialogMessage = context.getString(
                ResourceIds.dalratro_pickup_dialog_need_notification_call_branch_message,
                formatPhoneNumber(phoneNumber)
            )
            val args = argumentsBuilder.buildArguments(
                title = dialogMessage,
                highlightedButtonText = context.getString(ResourceIds.dalratro_pickup_need_notification_selected_action_highlighted),
                notHighlightedButtonText = context.getString(ResourceIds.dalratro_pickup_need_notification_selected_action)
            )
            dialog.arguments = args
            dialog.show(fragmentManager, TAG)
            dialog.setClickListener(DialogResultAdapter(makeCall))
            return dialog
        }

        /**
         * stop() completes the observer so the caller can place the call; start() errors it, so
         * subscribers need an onError handler for the refusal.
         */
        private class DialogResultAdapter(val makeCall: CompletableObserver) : Listener {
            override fun stop() {
                makeCall.onComplete()
            }

            override fun start() {
                makeCall.onError(Throwable("User did not want to make a call to the branch from dalratro orders."))
            }
        }
    }
}
