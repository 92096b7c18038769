/*
 * Shows a one-button dialog for a user who is not an e-commerce user. The outcome reaches a
 * CompletableObserver through UserIsNotEcomerceResultListener, which is attached only after the
 * fragment is shown.
 */
package com.dalratro.presentation.dialogs

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.es.CEdev.customViews.BaseDialogFragment
import io.reactivex.rxjava3.core.CompletableObserver
import com.selveno.presentation.R

class UserIsNotEcomerceDialogFragment : BaseDialogFragment() {

    companion object Factory {

        private val LOG_TAG = UserIsNotEcomerceDialogFragment::class.java.simpleName

        fun showNotEcommerce(positiveAction: CompletableObserver,
                             context: Context,
                             fragmentManager: FragmentManager): BaseDialogFragment {

            val fragment = UserIsNotEcomerceDialogFragment()

            // Only the title and the highlighted button text are given; the description and the
            // second button text are left out of the arguments.
            fragment.arguments = BaseDialogFragment.argumentsBuilder.buildArguments(
                    title = context.getString(R.string.dalratro_pickup_dialog_user_not_allowed_title),
                    highlightedButtonText = context.getString(R.string.dalratro_pickup_dialog_user_not_allowed_action_highlighted)
            )

            fragment.show(fragmentManager, LOG_TAG)

            fragment.setListener(UserIsNotEcomerceResultListener(positiveAction))

            return fragment
        }
    }
}
