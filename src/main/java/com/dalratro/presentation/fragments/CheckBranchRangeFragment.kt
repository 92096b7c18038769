/*
 * Checks whether the user is within range of the closest branch and reports the result to the
 * validation observer. onCreate starts loadClosestBranch and onResume refreshes the location.
 * onActivityCreated observes loadSuccess, loadError and loadingState. When the user is out of
 * range, authenticated users get an out-of-range dialog whose confirm button retries the lookup,
 * and guests get a general dialog instead. onDestroy clears the view model.
 */
package com.dalratro.presentation.fragments

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.dalratro.presentation.dialogs.DalratroGeneralDialogFragment
import com.dalratro.presentation.dialogs.OutOfRangeDialogFragment
import app.velrotor.BranchInformationViewModel
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.Disposable
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.java.KoinJavaComponent
import com.selveno.presentation.R
import app.services.EntitlementPopUp

internal class CheckBranchRangeFragment : BaseMessageFragment() {

    private val viewModel: BranchInformationViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no activity attached, the initial load is skipped.
        activity?.let { viewModel.loadClosestBranch(it) }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate, so the location is
        // refreshed each time the fragment comes back to the foreground.
        viewModel.refreshLocation()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.apply {
            // Each result first hides the spinner. A true value completes the observer and
            // dismisses. A false value leads to a dialog chosen by whether the user is
            // authenticated.
            loadSuccess.observe(lifecycleOwner) {isWithinRange ->
                spinner.hide(activity)
                if (isWithinRange) {
                    validationObserver?.onComplete()
                    dismiss()
                } else {
                    // The dialogs need a context, a manager and the three texts from the view
                    // model, and the !! operators below rely on this check. If any of them is
                    // null, the observer gets an error instead.
                    if (context != null && fragmentManager != null && branchDistanceText != null && closestBranchName != null && limitMaximumRadiusMessage != null) {
                        if (isAuthenticated()) {
                            OutOfRangeDialogFragment.showOutOfRangeDialog(object: CompletableObserver {

                                // Confirming means retry: the spinner is shown and the closest
                                // branch is loaded again. That posts a new loadSuccess, which
                                // comes back to this same observer, so the user can repeat the
                                // check until they are in range or give up.
                                override fun onComplete() {
                                    activity?.let {
                                        spinner.show(it)
                                        viewModel.loadClosestBranch(it)
                                    }
                                }

                                // Giving up forwards the dialog's throwable and ends the flow.
                                override fun onError(onStillOutOfRange: Throwable) {
                                    validationObserver?.onError(onStillOutOfRange)
                                    dismiss()
                                }

                                override fun onSubscribe(disposable: Disposable) {
                                    disposables.add(disposable)
                                }
                            }, requireContext(), parentFragmentManager, branchDistanceText!!, closestBranchName!!, limitMaximumRadiusMessage!!)

                        } else {
                            // Guests may not check in, so the dialog ends the flow and reports
                            // an error to the observer at either exit.
                            DalratroGeneralDialogFragment.showGeneralDialog(requireContext(), requireContext().getString(R.string.dalratro_pickup_order_guest_no_check_in_allowed), parentFragmentManager, object: CompletableObserver {
                                override fun onComplete() {
                                    validationObserver?.onError(Throwable("Guest users cannot check in"))
                                    dismiss()
                                }

                                override fun onError(e: Throwable) {
                                    validationObserver?.onError(e)
                                    dismiss()
                                }

                                override fun onSubscribe(disposable: Disposable) {
                                    disposables.add(disposable)
                                }
                            })
                        }
                    } else {
                        validationObserver?.onError(Throwable("Context or FragmentManager is null"))
                    }
                }
            }

            // A failed load hides the spinner and reports a fixed error message to the observer.
            loadError.observe(lifecycleOwner) {
                spinner.hide(activity)
                validationObserver?.onError(Throwable("User does not want to try again"))
            }

            // Shows or hides the popup to follow the loading state. Each call resolves
            // EntitlementPopUp from Koin again instead of using the spinner property.
            loadingState.observe(lifecycleOwner) { showSpinner ->
                if (showSpinner) {
                    KoinJavaComponent.get<EntitlementPopUp>(EntitlementPopUp::class.java).show(activity)
                } else {
                    KoinJavaComponent.get<EntitlementPopUp>(EntitlementPopUp::class.java).hide(activity)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the view model when the fragment is destroyed.
        viewModel.clear()
    }

    internal companion object {

        private val TAG = CheckBranchRangeFragment::class.java.simpleName

        fun launch(
            validationObserver: CompletableObserver,
            fragmentManager: FragmentManager
        ): CheckBranchRangeFragment {
            val fragment = CheckBranchRangeFragment()
            // The tag is the class's simple name, so a second launch replaces any instance still
            // attached under that tag.
            return BaseMessageFragment.launch(fragment, validationObserver, fragmentManager, TAG) as CheckBranchRangeFragment
        }
    }
}
