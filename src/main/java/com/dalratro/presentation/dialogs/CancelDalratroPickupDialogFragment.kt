package com.dalratro.presentation.dialogs

import android.content.Context
import androidx.fragment.app.FragmentManager
import app.api.Listener
import com.es.CEdev.customViews.BaseDialogFragment
import io.reactivex.rxjava3.core.CompletableObserver
import java.util.Locale
import org.koin.java.KoinJavaComponent
import com.selveno.presentation.R
import app.util.AppPreferences

class CancelDalratroPickupDialogFragment : BaseDialogFragment() {

    companion object {

        private val TAG: String = CancelDalratroPickupDialogFragment::class.java.simpleName

        /**
         * Shows a confirmation dialog and resolves cancelPickup: onComplete if the user confirms
         * cancelling, onError if they decline.
         */
        fun showCancelPickupDialog(
            cancelPickup: CompletableObserver,
            context:Context,
            fragmentManager: FragmentManager
        ): BaseDialogFragment {
            val fragment = CancelDalratroPickupDialogFragment()

            // Get dalratro title from preferences, or default to "dalratro pickup"
            val dalratroTitle = KoinJavaComponent.get<AppPreferences>(AppPreferences::class.java).getDalratroTitle(context)
            // A null stored title falls back to "dalratro pickup"; a stored title is lower-cased
            // with the default locale to fit into the sentence.
            val productTitle = dalratroTitle?.lowercase(Locale.getDefault()) ?: "dalratro pickup"

            val message = String.format(
                context.getString(R.string.dalratro_pickup_dialog_cancel_pickup_title),
                productTitle
            )

            fragment.arguments = BaseDialogFragment
                .buildArguments(
                    title = message,
                    notHighlightedButtonText = context.getString(R.string.dalratro_pickup_dialog_cancel_pickup_action),
                    highlightedButtonText = context.getString(R.string.dalratro_pickup_dialog_cancel_pickup_action_highlighted)
                )

            // The listener is attached after show(); this relies on the dialog's buttons not being
            // clicked before the listener is set.
            fragment.show(fragmentManager, TAG)

            fragment.setListener(object : Listener {
                override fun start() {
                    cancelPickup.onComplete()
                }

                override fun stop() {
                    // Declining is reported as an error, so subscribers must treat this error as
                    // "keep the pickup" rather than a failure.
                    cancelPickup.onError(Throwable("User does not want to cancel"))
                }
            })

            return fragment
        }
    }
}
