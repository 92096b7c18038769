/*
 * Shows a titled error dialog whose only button is a highlighted OK, and maps the dialog's
 * listener to the retry observer: stop completes it and start fails it with an error.
 */
package com.dalratro.presentation.fragments

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.es.CEdev.customViews.BaseDialogFragment
import io.reactivex.rxjava3.core.CompletableObserver
import app.api.Listener

internal class DalratroOrderErrorFragment : BaseDialogFragment() {

    companion object {
        /**
         * Creates a new instance of [DalratroOrderErrorFragment]
         */
        fun create(context: Context, title: String, fragmentManager: FragmentManager,
                   retry: CompletableObserver): BaseDialogFragment {
            val fragment = DalratroOrderErrorFragment().apply {
                // The label comes from the platform's own OK string, so it needs no app resource.
                val okText = context.getString(android.R.string.ok)
                arguments = BaseDialogFragment.buildArguments(title, highlightedButtonText = okText)
            }
            fragment.show(fragmentManager, "DalratroOrderErrorFragment")
            fragment.setListener(object: Listener {
                override fun start() {
                    // The caller sees this as an error on retry.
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
