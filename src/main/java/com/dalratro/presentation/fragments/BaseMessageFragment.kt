/*
 * Provides a base for fragments with no view that run one check, report its outcome to a
 * CompletableObserver and then remove themselves. Subclasses start through the companion launch.
 * It adds the fragment under a tag and then stores the observer and the dismiss-on-pause flag.
 * Subclasses read the observer and call dismiss when they finish. Pausing hides the shared spinner
 * and, by default, removes the fragment, and onDestroy releases every collected disposable.
 */
package com.dalratro.presentation.fragments

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.koin.java.KoinJavaComponent
import app.services.EntitlementPopUp

typealias ValidationObserver = CompletableObserver

@Suppress("TooManyFunctions")
open class BaseMessageFragment : Fragment() {

    /**
     * Resolved from Koin on first access and then kept for the fragment's life.
     */
    protected val spinner: EntitlementPopUp by lazy { KoinJavaComponent.get<EntitlementPopUp>(EntitlementPopUp::class.java) }

    /**
     * Must first be read while the fragment is attached to an AppCompatActivity, because a null
     * activity cannot be cast. The value is kept after that.
     */
    protected val lifecycleOwner: LifecycleOwner by lazy { activity as AppCompatActivity }

    protected val disposables = CompositeDisposable()

    private var observer: ValidationObserver? = null
    protected val validationObserver: ValidationObserver?
        get() = observer
    private var dismissOnPause: Boolean = true

    override fun onDestroy() {
        super.onDestroy()
        // Disposes every subscription the subclasses added, such as those handed over by dialogs.
        disposables.dispose()
    }

    override fun onPause() {
        super.onPause()
        spinner.hide(activity)
        // With the default true, leaving the screen ends the flow by removing the fragment, and
        // the observer is not called.
        if (dismissOnPause) dismiss()
    }

    protected fun setValidationObserver(v: ValidationObserver) {
        observer = v
    }

    protected fun setDismissOnPause(v: Boolean) {
        dismissOnPause = v
    }

    protected open fun show(fragmentManager: FragmentManager, tag: String) {
        // Any fragment already under the same tag is removed first, so a repeat launch replaces
        // the earlier instance instead of adding a second one.
        fragmentManager.findFragmentByTag(tag)?.let {
            fragmentManager.beginTransaction().remove(it).commit()
        }
        fragmentManager.beginTransaction().add(this, tag).commit()
    }

    fun dismiss() {
        // Looks itself up by its own tag in the parent manager. If it is not found, nothing
        // happens.
        val frag = parentFragmentManager.findFragmentByTag(tag)
        if (frag != null) {
            parentFragmentManager.beginTransaction().remove(frag).commit()
        }
    }

    companion object {

        /**
         * The launcher the check fragments name: this companion.
         */
        val launcher: Companion
            get() = this

        fun <T : BaseMessageFragment> launch(
            fragment: T,
            validationObserver: ValidationObserver,
            fragmentManager: FragmentManager,
            tag: String,
            dismissOnPause: Boolean = true,
            shouldShow: Boolean = true
        ): T {
            // commit only schedules the add, so the observer and flag set next are in place before
            // the fragment's lifecycle callbacks run.
            fragment.show(fragmentManager, tag)
            fragment.setValidationObserver(validationObserver)
            fragment.setDismissOnPause(dismissOnPause)
            return fragment
        }
    }
}
