/*
 * Error dialog on top of BaseDialogFragment that shows a message as its title and a single OK
 * button. factory builds the arguments, shows the dialog under a fixed tag and attaches a
 * listener. That listener runs the optional callback for both start and stop, so both OK and a
 * cancel trigger it.
 */
package com.es.CEdev.customViews

import androidx.fragment.app.FragmentManager
import app.api.Listener

class ErrorDialogFragment : BaseDialogFragment() {

    companion object {
        private val TAG = ErrorDialogFragment::class.java.simpleName
        @JvmStatic
        fun getDialogTag() = TAG

        fun factory(fragmentManager: FragmentManager,
            message: String,
            okButtonText: String,
            onOkButtonTapped: (() -> Unit)? = null
        ): BaseDialogFragment =
            ErrorDialogFragment().apply {
                arguments = BaseDialogFragment.buildArguments(message, highlightedButtonText = okButtonText)
                show(fragmentManager, ErrorDialogFragment.getDialogTag())
                // show only commits a transaction, so this listener is in place before the dialog
                // can receive clicks.
                setListener(ErrorDialogListener(onOkButtonTapped))
            }
    }

    /**
     * With a null callback both events do nothing, and the dialog still dismisses itself.
     */
    private class ErrorDialogListener(private val listener: (() -> Unit)?) : Listener {
        override fun start() {
            listener?.invoke()
        }

        override fun stop() {
            listener?.invoke()
        }
    }
}
