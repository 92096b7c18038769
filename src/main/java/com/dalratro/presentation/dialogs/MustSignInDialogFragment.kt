/*
 * Shows a dialog saying the user must sign in, reports the answer to a CompletableObserver, and
 * sets accessibility descriptions on the dialog's buttons and title. show() fills the title
 * template with the Dalratro title from AppPreferences, lowercased, or with "dalratro pickup" when
 * that title is null. It passes the title and both button texts to argumentsBuilder, shows the
 * dialog and then attaches DialogResultAdapter.
 */
package com.dalratro.presentation.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.api.Listener
import com.es.CEdev.customViews.BaseDialogFragment
import koin.locator.ServiceLocator
import io.reactivex.rxjava3.core.CompletableObserver
import java.util.Locale
import res.ResourceIds
import app.resources.ViewIds
import app.util.AppPreferences

class MustSignInDialogFragment : BaseDialogFragment() {

    companion object {
        val TAG: String = MustSignInDialogFragment::class.java.simpleName
        fun show(
            signIn: CompletableObserver,
            context: Context,
            fragmentManager: FragmentManager
        ): BaseDialogFragment {
            val dialog = MustSignInDialogFragment()
            val dialogTitle = String.format(
                context.getString(ResourceIds.dalratro_pickup_dialog_must_sign_in_title),
                ServiceLocator[AppPreferences::class.java]
                    .getDalratroTitle(context)?.lowercase(Locale.getDefault())
                    ?: "dalratro pickup"
            )
            val args = argumentsBuilder.buildArguments(
                title = dialogTitle,
                notHighlightedButtonText = context.getString(ResourceIds.dalratro_pickup_dialog_must_sign_in_action),
                highlightedButtonText = context.getString(ResourceIds.dalratro_pickup_dialog_must_sign_in_action_highlighted)
            )
            dialog.arguments = args
            dialog.show(fragmentManager, TAG)
            dialog.setClickListener(DialogResultAdapter(signIn))
            return dialog
        }

        private class DialogResultAdapter(val signIn: CompletableObserver) : Listener {
            override fun stop() {
                // stop() completes the observer, letting the sign-in flow continue.
                signIn.onComplete()
            }

            override fun start() {
                // start() errors the observer; a subscriber without onError gets an unhandled error.
                signIn.onError(Throwable("User did not want to sign in"))
            }
        }
    }

    /**
     * Sets content descriptions from resources on the negative button, the positive button and the
     * title found in contentView, then delegates to the base class. Each step is null-safe: if
     * contentView, the view or the context is null, that step is skipped. Only views that
     * contentView already holds when this runs are affected, because the base onCreateView runs
     * afterwards.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contentView?.findViewById<Button>(ViewIds.btnDialogNegative)?.apply {
            // The labelled this@ is needed because, inside apply on a Button, a bare context would
            // resolve to the view's own context.
            contentDescription = this@MustSignInDialogFragment.context
                ?.getString(ResourceIds.accessibility_dialog_negative_button)
        }
        contentView?.findViewById<Button>(ViewIds.btnDialogPositive)?.apply {
            contentDescription = this@MustSignInDialogFragment.context
                ?.getString(ResourceIds.accessibility_dialog_positive_button)
        }
        contentView?.findViewById<TextView>(ViewIds.tvDialogTitle)?.apply {
            contentDescription = this@MustSignInDialogFragment.context
                ?.getString(ResourceIds.accessibility_dialog_title)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
