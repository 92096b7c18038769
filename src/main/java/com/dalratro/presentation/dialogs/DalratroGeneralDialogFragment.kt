/*
 * Shows a dialog whose title is the caller's message, with a single highlighted button. It reports
 * the outcome through the given CompletableObserver: a start from the dialog's listener calls
 * onError, and a stop calls onComplete. The dialog is returned so the caller can keep or dismiss
 * it.
 */
package com.dalratro.presentation.dialogs

import android.content.Context
import androidx.fragment.app.FragmentManager
import app.api.Listener
import com.es.CEdev.customViews.BaseDialogFragment
import io.reactivex.rxjava3.core.CompletableObserver
import com.selveno.presentation.R

class DalratroGeneralDialogFragment : BaseDialogFragment() {

    companion object {

        private val TAG: String = DalratroGeneralDialogFragment::class.java.simpleName

        fun showGeneralDialog(
            context: Context,
            message: String,
            fragmentManager: FragmentManager,
            retry: CompletableObserver
        ): BaseDialogFragment {
            val fragment = DalratroGeneralDialogFragment()
            // Only the title and highlighted button text are passed; the other arguments take
            // buildArguments' defaults.
            fragment.arguments = BaseDialogFragment
                .buildArguments(
                    title = message,
                    highlightedButtonText = context.getString(R.string.dalratro_ticket_number_action_highlighted)
                )
            fragment.show(fragmentManager, TAG)
            // show only commits a fragment transaction, so setting the listener right afterwards
            // still comes before any tap.
            fragment.setListener(object : Listener {
                override fun start() {
                    retry.onError(Throwable("No highlighted button shown to user."))
                }

                override fun stop() {
                    retry.onComplete()
                }
            })
            return fragment
        }
    }
}
