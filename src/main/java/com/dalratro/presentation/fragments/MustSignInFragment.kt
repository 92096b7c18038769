/*
 * Starts a second sign-in check as soon as it is created. If the user is signed in, the validation
 * observer completes. Otherwise a must-sign-in dialog is shown, and completing it starts the first
 * check; that check's result opens login. Errors from either check or the dialog fail the
 * validation observer and dismiss this fragment.
 */
package com.dalratro.presentation.fragments

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.util.AuthNavigator
import com.dalratro.presentation.dialogs.MustSignInDialogFragment
import injection.ViewModelProviderHelper
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.Disposable
import app.velrotor.UserStateViewModel

internal class MustSignInFragment : BaseMessageFragment() {

    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviderHelper.getViewModel(this,
            UserStateViewModel::class, null, null
        )
    }

    /**
     * If signed in, validation completes; otherwise the dialog needs a context. With none,
     * validation fails with an error.
     */
    private fun onSignInResult(isSignedIn: Boolean) {
        if (isSignedIn) {
            validationObserver?.onComplete()
            dismiss()
        } else if (context != null) {
            val observer = object : CompletableObserver {
                override fun onComplete() {
                    // The spinner starts only if an activity is attached, then the first check
                    // runs; its result reaches hideKeyboard.
                    activity?.let { spinner.startSpinner(it) }
                    viewModel.startCheck()
                }

                override fun onSubscribe(disposable: Disposable) {
                    disposables.add(disposable)
                }

                override fun onError(onUserNotSignedIn: Throwable) {
                    // The dialog's error is forwarded unchanged as the validation failure.
                    validationObserver?.onError(onUserNotSignedIn)
                    dismiss()
                }
            }

            MustSignInDialogFragment.show(observer, requireContext(), parentFragmentManager)
        } else {
            validationObserver?.onError(Throwable("Context, Activity or FragmentManager is null"))
            dismiss()
        }
    }

    private fun onSignInError(t: Throwable) {
        validationObserver?.onError(t)
        dismiss()
    }

    private fun hideKeyboard(isSignedIn: Boolean) {
        // The Boolean is ignored: any emitted check result opens login when an activity is
        // attached.
        activity?.let { AuthNavigator.startLogin(it) }
    }
    private fun onValidationError(t: Throwable) {
        validationObserver?.onError(t)
        dismiss()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The second-check observers handle the check started in onCreate; the first-check
        // observers handle the one started from the dialog.
        viewModel.getSecondCheckResult().observe(lifecycleOwner, ::onSignInResult)
        viewModel.getSecondCheckError().observe(lifecycleOwner, ::onSignInError)
        viewModel.getCheckResult().observe(this.lifecycleOwner, ::hideKeyboard)
        viewModel.getCheckError().observe(this.lifecycleOwner, ::onValidationError)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the observers exist; LiveData hands them the latest value once they are
        // registered and active.
        viewModel.startSecondCheck()
    }


    override fun onDestroy() {
        super.onDestroy()
        viewModel.clear()
    }

    companion object {
        private val TAG = MustSignInFragment::class.java.simpleName

        /**
         * Creates a new instance of [MustSignInFragment]
         */
        fun create(validationObserver: CompletableObserver, fragmentManager: FragmentManager) = BaseMessageFragment.launch(MustSignInFragment(), validationObserver,
            fragmentManager, TAG) as MustSignInFragment
    }
}
