/*
 * Asks the user to turn on location, using a titled dialog with two buttons, and maps its listener
 * to the given observer: stop completes it and start fails it.
 */
package com.dalratro.presentation.fragments

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.es.CEdev.customViews.BaseDialogFragment
import io.reactivex.rxjava3.core.CompletableObserver
import app.api.Listener
import com.selveno.presentation.R

internal class GpsLocationOffDialogFragment : BaseDialogFragment() {

    companion object {
        private val TAG = GpsLocationOffDialogFragment::class.java.simpleName

        fun show(enableGps: CompletableObserver, context: Context, fragmentManager: FragmentManager): BaseDialogFragment
            = GpsLocationOffDialogFragment().apply {
            val title = context.getString(R.string.dalratro_pickup_dialog_gps_title)
            val negativeText = context.getString(R.string.enable)
            val positiveText = context.getString(R.string.dalratro_pickup_dialog_location_action_highlighted)
            // The text loaded from R.string.enable goes on the non-highlighted button, and the
            // location action text goes on the highlighted one.
            arguments = BaseDialogFragment.buildArguments(title, notHighlightedButtonText = negativeText,
                highlightedButtonText = positiveText)
            // Shown before the listener is attached; apply makes this fragment the returned value.
            this.show(fragmentManager, TAG)
            this.setListener(object: Listener {
                override fun start() {
                    enableGps.onError(Throwable("User did not want to enable location services"))
                }

                override fun stop() {
                    enableGps.onComplete()
                }
            })
        }
    }
}
