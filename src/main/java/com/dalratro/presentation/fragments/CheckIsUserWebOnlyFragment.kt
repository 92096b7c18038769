/*
 * Runs a web-only account check as one step that reports to validationObserver. onCreate starts
 * the view model's check, and onActivityCreated observes its result and error. A user who is not
 * web-only completes the observer. A web-only user sees a dialog, and both ways out of that dialog
 * end in onError, as does a lookup error. Every outcome dismisses the fragment, and onDestroy
 * clears the view model.
 */
package com.dalratro.presentation.fragments

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.dalratro.presentation.dialogs.UserIsWebOnlyDialogFragment
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.Disposable
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.velrotor.UserAccessViewModel

class CheckIsUserWebOnlyFragment : BaseMessageFragment() {

    private val viewModel: UserAccessViewModel by viewModel()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel.webOnlyCustomer.observe(lifecycleOwner, Observer { isWebOnly ->
            if (!isWebOnly) {
                // A customer who isn't web-only passes, so the caller's chain continues before
                // this fragment closes.
                validationObserver?.onComplete()
                dismiss()
            } else {
                context?.let {
                    UserIsWebOnlyDialogFragment.showWebOnly(object : CompletableObserver {
                        override fun onSubscribe(disposable: Disposable) {
                            disposables.add(disposable)
                        }

                        // Even accepting the dialog is a failure for the caller, because a
                        // web-only user may not check in.
                        override fun onComplete() {
                            validationObserver?.onError(Throwable("User is not allowed to check in"))
                            dismiss()
                        }

                        override fun onError(userNotAllowed: Throwable) {
                            validationObserver?.onError(userNotAllowed)
                            dismiss()
                        }
                    }, requireContext(), parentFragmentManager)
                } ?: run {
                    // Without a context the dialog can't be shown, so the check fails rather than
                    // leaving the observer waiting forever.
                    validationObserver?.onError(Throwable("Context or FragmentManager is null"))
                    dismiss()
                }
            }
        })

        viewModel.webOnlyError.observe(lifecycleOwner, Observer {
            validationObserver?.onError(Throwable("There was an error getting only has a web account."))
            dismiss()
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check starts before the observers attach in onActivityCreated; LiveData hands its
        // latest value to an observer when it attaches, so a quick result is not lost.
        viewModel.checkWebOnlyCustomer()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.clear()
    }

    companion object {
        private val TAG = CheckIsUserWebOnlyFragment::class.java.simpleName

        fun newInstance(
            validationObserver: CompletableObserver,
            fragmentManager: FragmentManager
        ): CheckIsUserWebOnlyFragment {
            val baseMessageFragment: BaseMessageFragment =
                CheckIsUserWebOnlyFragment()
            // The cast relies on launch returning the same fragment it was given.
            return BaseMessageFragment.launch(
                baseMessageFragment, validationObserver, fragmentManager, TAG
            ) as CheckIsUserWebOnlyFragment
        }
    }
}
