/*
 * Shows a one-button web-only dialog. The outcome goes to a CompletableObserver through
 * UserIsWebOnlyResultListener, which is attached after show().
 */
package com.dalratro.presentation.dialogs

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.es.CEdev.customViews.BaseDialogFragment
import io.reactivex.rxjava3.core.CompletableObserver
import com.selveno.presentation.R

class UserIsWebOnlyDialogFragment : BaseDialogFragment() {

    companion object Factory {

        private val LOG_TAG = UserIsWebOnlyDialogFragment::class.java.simpleName

        fun showWebOnly(positiveAction: CompletableObserver,
                        context: Context,
                        fragmentManager: FragmentManager): BaseDialogFragment {

            val fragment = UserIsWebOnlyDialogFragment()

            // This uses the same highlighted button text as the not-allowed dialogs. Only the
            // title differs, and no description or second button text is given.
            fragment.arguments = BaseDialogFragment.argumentsBuilder.buildArguments(
                    title = context.getString(R.string.dalratro_pickup_dialog_web_only_user_not_allowed_title),
                    highlightedButtonText = context.getString(R.string.dalratro_pickup_dialog_user_not_allowed_action_highlighted)
            )

            fragment.show(fragmentManager, LOG_TAG)

            fragment.setListener(UserIsWebOnlyResultListener(positiveAction))

            return fragment
        }
    }
}
