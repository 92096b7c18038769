/*
 * Shows a yes/no timeout dialog and turns the user's answer into a terminal event on a
 * CompletableObserver, so whatever waits on that observer either carries on with a retry or ends
 * with an error. The launcher builds the dialog arguments from string resources, shows the
 * fragment, then attaches a callback holding the observer and the host activity.
 */
package com.dalratro.presentation.fragments

import android.app.Activity
import androidx.fragment.app.FragmentManager
import com.es.CEdev.customViews.BaseDialogFragment
import io.reactivex.rxjava3.core.CompletableObserver
import app.api.Listener
import pickup.PickupStrings

/**
 * Dialog fragment dedicated to handling retries (when a user runs into a timeout).
 */
class RetryTimeoutFragment : BaseDialogFragment() {

    companion object Launcher {

        fun showRetryDialog(context: Activity, fragmentManager: FragmentManager, retry: CompletableObserver): BaseDialogFragment {
            val retryTimeoutFragment = RetryTimeoutFragment()
            val title = context.getString(PickupStrings.dalratro_pickup_dialog_timeout_message)
            val yesRetry = context.getString(PickupStrings.pop_up_yes)
            val noRetry = context.getString(PickupStrings.pop_up_no)

            // The message slot is passed as null, and the no label comes before the yes label
            // after the title, in the order buildArguments takes them.
            retryTimeoutFragment.arguments = BaseDialogFragment.argumentsBuilder.buildArguments(title, null, noRetry, yesRetry)
            retryTimeoutFragment.show(fragmentManager, "RetryTimeoutFragment")

            // The callback keeps the activity as well as the observer, because a refusal must also
            // navigate back from that activity.
            retryTimeoutFragment.setListener(RetryCallback(retry, context))

            return retryTimeoutFragment
        }

        /**
         * Forwards the user's choice to [retry]: [stop] completes it, [start] fails it and goes back.
         */
        private class RetryCallback(private val retry: CompletableObserver, private val activity: Activity) :
            Listener {

            override fun start() {
                retry.onError(Throwable("User did not want to retry."))
                activity.onBackPressed()
            }

            override fun stop() {
                retry.onComplete()
            }
        }
    }



}
