package com.dalratro.presentation.fragments

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.dalratro.presentation.dialogs.UserIsNotAllowedDialogFragment
import io.reactivex.rxjava3.disposables.Disposable
import injection.ViewModelProviderHelper
import io.reactivex.rxjava3.core.CompletableObserver
import app.util.PhoneNumberFormatter
import app.velrotor.BranchDetailsViewModel

/**
 * Completes when the branch view model reports the user as allowed, otherwise shows a not-allowed
 * dialog or fails.
 */
class CheckIsUserAllowedToCheckInFragment : BaseMessageFragment() {

    companion object Factory {

        private val logTag: String = CheckIsUserAllowedToCheckInFragment::class.java.simpleName

        /**
         * Static helper taking the fragment as sfr; the spinner is hidden before any branch so it
         * never stays up after a result.
         */
        private fun onAllowedResult (sfr: CheckIsUserAllowedToCheckInFragment, it: Boolean) {
            sfr.spinner.hide(sfr.activity)

            if (it) {
                sfr.validationObserver?.onComplete()

                sfr.dismiss()
            } else {
                // if context is null, dismiss and do not go any further
                if ( sfr.context == null) {
                    sfr.validationObserver?.onError(Throwable("Context or FragmentManager is null"))
                    sfr.dismiss()
                } else {
                    // call the dialog. if error, show call the branch
                    UserIsNotAllowedDialogFragment.showNotAllowed(
                        branchName = sfr.viewModel.branchName,
                        branchHours = "${sfr.viewModel.todayString} ${sfr.viewModel.storeHours}",
                        object : CompletableObserver {
                            override fun onComplete() {
                                sfr.validationObserver?.onError(Throwable("User is not allowed to check in"))
                                sfr.dismiss()
                            }

                            override fun onError(userNotAllowed: Throwable) {
                                sfr.validationObserver?.onError(userNotAllowed)
                                // After reporting the error the branch phone is dialled; context
                                // may be gone by then, so the safe call skips dialling rather than
                                // failing.
                                sfr.context?.startActivity(
                                    PhoneNumberFormatter.dialIntent(sfr.viewModel.branchPhoneNumber)
                                )
                            }

                            override fun onSubscribe(disposable: Disposable) {
                                sfr.disposables.add(disposable)
                            }
                        }, sfr.requireContext(),
                        sfr.parentFragmentManager,
                    )
                }


            }
        }

        /**
         * The original error is dropped and a fixed message is sent instead.
         */
        private fun onAllowedError (sfr: CheckIsUserAllowedToCheckInFragment, it: Throwable) {
            sfr.spinner.hide(sfr.activity)

            sfr.validationObserver?.onError(
                Throwable("There was an error checking if user is  allowed to check in")
            )
            sfr.dismiss()
        }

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
     * Resolved on first use from the main thread only, which is why no synchronization mode is
     * used.
     */
    private val viewModelLazy: BranchDetailsViewModel by lazy (LazyThreadSafetyMode.NONE) {
        ViewModelProviderHelper.resolveViewModel(this, BranchDetailsViewModel::class, null, null)
    }

    private val viewModel
        get() = viewModelLazy

    /**
     * Observers are attached here, after onCreate has already asked the view model to load the
     * branch, so a result posted earlier is delivered when observing starts.
     */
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
        // Loading needs the activity; if it is not attached, no load is started and no result
        // arrives.
        activity?.let {
            viewModel.loadBranch(it)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.clear()
    }

    /**
     * Location is refreshed on every resume, so returning from elsewhere re-evaluates the branch
     * state.
     */
    override fun onResume() {
        super.onResume()
        viewModel.refreshLocation()
    }
}
