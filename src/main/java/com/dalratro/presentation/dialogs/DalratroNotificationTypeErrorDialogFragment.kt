/*
 * Shows a fixed dialog telling the user that a notification type must be selected, with one
 * highlighted button. No listener is attached, so no caller learns which button was pressed. The
 * fragment is returned so the caller can dismiss it.
 */
package com.dalratro.presentation.dialogs

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.es.CEdev.customViews.BaseDialogFragment
import com.selveno.presentation.R

class DalratroNotificationTypeErrorDialogFragment : BaseDialogFragment() {

    companion object {

        private val TAG: String = DalratroNotificationTypeErrorDialogFragment::class.java.simpleName

        fun showNotificationTypeErrorDialog(
            context: Context,
            fragmentManager: FragmentManager,
        ): BaseDialogFragment {
            val fragment = DalratroNotificationTypeErrorDialogFragment()
            // Both texts come from string resources, so the message does not depend on caller
            // input.
            fragment.arguments = BaseDialogFragment
                .buildArguments(
                    title = context.getString(R.string.dalratro_pickup_dialog_need_notification_selected_message),
                    highlightedButtonText = context.getString(R.string.dalratro_pickup_need_notification_selected_message_action_highlighted)
                )
            fragment.show(fragmentManager, TAG)
            return fragment
        }
    }
}
