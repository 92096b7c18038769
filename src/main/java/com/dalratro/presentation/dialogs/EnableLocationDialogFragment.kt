/*
 * Shows a two-button dialog that asks the user to turn on location and turns the answer into a
 * Completable result. show() fills the title template with the Dalratro title from AppPreferences,
 * lowercased in the default locale, or with "dalratro pickup" when that title is null. It passes
 * the title, message and both button texts to the inherited argumentsBuilder, shows the dialog and
 * only then attaches DialogResultAdapter.
 */
package com.dalratro.presentation.dialogs

import android.content.Context
import androidx.fragment.app.FragmentManager
import app.api.Listener
import com.es.CEdev.customViews.BaseDialogFragment
import koin.locator.ServiceLocator
import io.reactivex.rxjava3.core.CompletableObserver
import java.util.Locale
import res.ResourceIds
import app.util.AppPreferences

/**
 * Asks the user to enable location; the answer completes or errors the given CompletableObserver.
 */
class EnableLocationDialogFragment : BaseDialogFragment() {

    companion object {
        val TAG: String = EnableLocationDialogFragment::class.java.simpleName
        fun show(
            enableLocation: CompletableObserver,
            context: Context,
            fragmentManager: FragmentManager
        ): BaseDialogFragment {
            val dialog = EnableLocationDialogFragment()
            // Example: a stored title of "Store Pickup" becomes "store pickup" before it fills the
            // title template.
            val dialogTitle = String.format(
                context.getString(ResourceIds.dalratro_pickup_dialog_location_title),
                ServiceLocator[AppPreferences::class.java]
                    .getDalratroTitle(context)?.lowercase(Locale.getDefault())
                    ?: "dalratro pickup"
            )
            val args = argumentsBuilder.buildArguments(
                title = dialogTitle,
                description = context.getString(ResourceIds.dalratro_pickup_dialog_location_message),
                notHighlightedButtonText = context.getString(ResourceIds.dalratro_pickup_dialog_location_action),
                highlightedButtonText = context.getString(ResourceIds.dalratro_pickup_dialog_location_action_highlighted)
            )
            dialog.arguments = args
            dialog.show(fragmentManager, TAG)
            dialog.setClickListener(DialogResultAdapter(enableLocation))
            return dialog
        }

        /**
         * Bridges Listener to the observer: stop() completes it and start() errors it with a
         * Throwable, so the subscriber's onComplete or onError decides what happens next.
         */
        private class DialogResultAdapter(val enableLocation: CompletableObserver) : Listener {
            override fun stop() {
                enableLocation.onComplete()
            }

            override fun start() {
                enableLocation.onError(Throwable("User did not want to enable location services"))
            }
        }
    }
}
