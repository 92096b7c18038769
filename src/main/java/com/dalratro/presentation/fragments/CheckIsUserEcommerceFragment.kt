/*
 * Checks through UserAccessViewModel whether the user has ecommerce enabled and reports the result
 * to validationObserver. onCreate starts checkECommerce, onActivityCreated routes eCommerceEnabled
 * and eCommerceError emissions to companion helpers, and onDestroy clears the view model. True
 * completes the observer; false shows a not-ecommerce dialog, after which the caller gets an error
 * however the dialog ends. Every outcome, including the error path, dismisses this fragment.
 */
package com.dalratro.presentation.fragments

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.dalratro.presentation.dialogs.UserIsNotEcomerceDialogFragment
import io.reactivex.rxjava3.disposables.Disposable
import injection.ViewModelProviderHelper
import io.reactivex.rxjava3.core.CompletableObserver
import app.velrotor.UserAccessViewModel

class CheckIsUserEcommerceFragment : BaseMessageFragment() {
    
    companion object Factory {
        
        private val logTag: String = CheckIsUserEcommerceFragment::class.java.simpleName
        
        /**
         * Unlike the check-in permission check, no spinner is hidden here.
         */
        private fun onEcommerceResult(fragment: CheckIsUserEcommerceFragment, isEcommerce: Boolean) {
            if (isEcommerce) {
                fragment.validationObserver?.onComplete()
                fragment.dismiss()
            } else {
                // if context is null, dismiss and do not go any further
                if ( fragment.context == null) {
                    // requireContext below would throw without a context, so a detached fragment
                    // reports an error instead of opening the dialog.
                    fragment.validationObserver?.onError(Throwable("Context or FragmentManager is null"))
                    fragment.dismiss()   
                } else {
                    // call the dialog
                    UserIsNotEcomerceDialogFragment.showNotEcommerce(
                        object : CompletableObserver {
                            // Closing the dialog normally still ends validation with an error for
                            // the caller.
                            override fun onComplete() {
                                fragment.validationObserver?.onError(
                                    Throwable("User is not allowed to check in")
                                )
                                fragment.dismiss()
                            }

                            // The dialog's own throwable is forwarded unchanged.
                            override fun onError(userNotAllowed: Throwable) {
                                fragment.validationObserver?.onError(userNotAllowed)
                                fragment.dismiss()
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
         * The error parameter is not passed on; the caller gets a generic message in its place.
         */
        private fun onEcommerceError (fragment: CheckIsUserEcommerceFragment, error: Throwable) {
            fragment.validationObserver?.onError(
                Throwable("There was an error getting if user is or not allowed to check in")
            )
            fragment.dismiss()
        }

        fun create(
            validationObserver: CompletableObserver,
            fragmentManager: FragmentManager
        ): CheckIsUserEcommerceFragment {
            val fragment = CheckIsUserEcommerceFragment()
            return launcher.launch(
                fragment, validationObserver,
                fragmentManager, logTag
            )
        }

    }

    /**
     * Created on first access without synchronisation, so it must only be touched from one thread.
     */
    private val viewModelLazy: UserAccessViewModel by lazy (LazyThreadSafetyMode.NONE) {
        ViewModelProviderHelper.resolveViewModel(this, UserAccessViewModel::class, null, null)
    }

    private val viewModel
        get() = viewModelLazy

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel.let {
            it.eCommerceEnabled.observe(
                lifecycleOwner,
                { onEcommerceResult(this, it) }
            )
            it.eCommerceError.observe(
                lifecycleOwner,
                { onEcommerceError(this, it) }
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The request starts here, before onActivityCreated attaches the observers that receive
        // its result.
        viewModel.checkECommerce()

    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.clear()
    }
}
