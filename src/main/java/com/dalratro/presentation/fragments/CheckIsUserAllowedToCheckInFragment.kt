/*
 * Decides whether the user may check in at the branch held by BranchDetailsViewModel and reports
 * the answer to validationObserver. onCreate asks the view model to load the branch, onResume
 * refreshes the location, and onActivityCreated routes openStatus and error emissions to the
 * companion helpers, which take the fragment as a parameter. A true status completes the observer;
 * a false one shows a not-allowed dialog whose outcomes are reported to the caller as errors.
 * onDestroy clears the view model.
 */
package com.dalratro.presentation.fragments

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.dalratro.presentation.dialogs.UserIsNotAllowedDialogFragment
import io.reactivex.rxjava3.disposables.Disposable
import injection.ViewModelProviderHelper
import io.reactivex.rxjava3.core.CompletableObserver
import app.util.PhoneNumberFormatter
import app.velrotor.BranchDetailsViewModel

class CheckIsUserAllowedToCheckInFragment : BaseMessageFragment() {

    companion object Factory {

        private val logTag: String = CheckIsUserAllowedToCheckInFragment::class.java.simpleName

        /**
         * Static helper taking the fragment; the spinner is hidden before any branch so it
         * never stays up after a result.
         */
        private fun onAllowedResult (fragment: CheckIsUserAllowedToCheckInFragment, isAllowed: Boolean) {
            fragment.spinner.hide(fragment.activity)

            // A false result shows the not-allowed dialog, whose hours text joins todayString and
            // storeHours with a space: "Monday" and "9:00-18:00" give "Monday 9:00-18:00".
            if (isAllowed) {
                fragment.validationObserver?.onComplete()

                fragment.dismiss()
            } else {
                // if context is null, dismiss and do not go any further
                if ( fragment.context == null) {
                    // requireContext below would throw without a context, so a detached fragment
                    // reports an error here instead of opening the dialog.
                    fragment.validationObserver?.onError(Throwable("Context or FragmentManager is null"))
                    fragment.dismiss()
                } else {
                    // call the dialog. if error, show call the branch
                    UserIsNotAllowedDialogFragment.showNotAllowed(
                        branchName = fragment.viewModel.branchName,
                        branchHours = "${fragment.viewModel.todayString} ${fragment.viewModel.storeHours}",
                        object : CompletableObserver {
                            // Closing the dialog normally still counts as a refusal, so the caller
                            // receives an error, not completion.
                            override fun onComplete() {
                                fragment.validationObserver?.onError(Throwable("User is not allowed to check in"))
                                fragment.dismiss()
                            }

                            // The dialog's error path forwards its throwable and then opens the
                            // dialer with an intent that PhoneNumberFormatter.dialIntent builds
                            // from the branch phone number; context is read with ?. because it may
                            // be gone by then.
                            override fun onError(userNotAllowed: Throwable) {
                                fragment.validationObserver?.onError(userNotAllowed)
                                fragment.context?.startActivity(
                                    PhoneNumberFormatter.dialIntent(fragment.viewModel.branchPhoneNumber)
                                )
                            }

                            override fun onSubscribe(disposable: Disposable) {
                                fragment.disposables.add(disposable)
                            }
                        }, fragment.requireContext(),
                        fragment.parentFragmentManager,
                    )
                }


            }
        }

        /**
         * The incoming error is not passed on; the caller gets a generic message in its place.
         */
        private fun onAllowedError (fragment: CheckIsUserAllowedToCheckInFragment, error: Throwable) {
            fragment.spinner.hide(fragment.activity)

            fragment.validationObserver?.onError(
                Throwable("There was an error checking if user is  allowed to check in")
            )
            fragment.dismiss()
        }

        /**
         * Returns the launched fragment; the permission answer arrives later through the observer.
         */
        fun create (
            validationObserver: CompletableObserver,
            fragmentManager: FragmentManager
        ): CheckIsUserAllowedToCheckInFragment {
            val fragment = CheckIsUserAllowedToCheckInFragment()
            return launcher.launch(
                fragment, validationObserver,
                fragmentManager, logTag
            )
        }

    }

    /**
     * Created on first access without synchronisation, so it must only be touched from one thread.
     */
    private val viewModelLazy: BranchDetailsViewModel by lazy (LazyThreadSafetyMode.NONE) {
        ViewModelProviderHelper.resolveViewModel(this, BranchDetailsViewModel::class, null, null)
    }

    private val viewModel
        get() = viewModelLazy

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel.let {
            it.openStatus.observe(
                lifecycleOwner,
                { onAllowedResult(this, it) }
            )
            it.error.observe(
                lifecycleOwner,
                { onAllowedError(this, it) }
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // loadBranch needs the activity; without one no load is requested.
        activity?.let {
            viewModel.loadBranch(it)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.clear()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just the first, so the location is refreshed each time the
        // fragment returns to the foreground.
        viewModel.refreshLocation()
    }
}
