/*
 * Runs the check-in prerequisites as one sequence, launching a child fragment per check and moving
 * on only when that child's CompletableObserver completes. When AppConfig.showAds is true the
 * sequence starts at the location check; otherwise sign-in, web-only and ecommerce checks run
 * first and then join the same location, permission and branch-range steps. Any child error goes
 * unchanged to validationObserver and this fragment dismisses, so the first failure ends the
 * sequence. Every child's Disposable is added to the disposables container inherited from
 * BaseMessageFragment.
 */
package com.dalratro.presentation.fragments

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.config.AppConfig
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.core.CompletableObserver

class CheckInValidationFragment : BaseMessageFragment() {

    companion object Factory {
        private val logTag: String = CheckInValidationFragment::class.java.simpleName

        /**
         * Builds a new fragment and passes it to launcher with the caller's observer; the result
         * is not known when this returns but arrives later through that observer, after validation
         * started in onCreate has run.
         */
        fun show (
            validationObserver: CompletableObserver,
            fragmentManager: FragmentManager
        ): CheckInValidationFragment {
            val fragment = CheckInValidationFragment()
            return launcher.launch(
                fragment, validationObserver,
                fragmentManager, logTag, false
            )
        }
    }

    /**
     * Both paths of validate reach this step; on success it moves on to the check-in permission
     * check.
     */
    private fun checkLocation() {
        CheckLocationFragment.newInstance(
            object :CompletableObserver {
                override fun onComplete() {
                    checkIsAllowedToCheckIn()
                }

                // A failure forwards the child's throwable as is and dismisses, so no later check
                // runs; each step repeats this shape.
                override fun onError(onLocationServicesNotEnabled: Throwable) {
                    validationObserver?.onError(onLocationServicesNotEnabled)
                    dismiss()
                }

                override fun onSubscribe(disposable: Disposable) {
                    disposables.add(disposable)
                }
            },
            parentFragmentManager

        )
    }

    /**
     * First step only when ads are off; success leads to the web-only check.
     */
    private fun checkSignedIn() {
        MustSignInFragment.create(
            object :CompletableObserver {
                override fun onComplete() {
                    checkIsWebOnly()
                }

                override fun onError(onUserNotSignedIn: Throwable) {
                    validationObserver?.onError(onUserNotSignedIn)
                    dismiss()
                }

                override fun onSubscribe(disposable: Disposable) {
                    disposables.add(disposable)
                }
            }, parentFragmentManager
        )
    }

    private fun checkIsWebOnly() {
        CheckIsUserWebOnlyFragment.newInstance(
            object :CompletableObserver {
                override fun onComplete() {
                    checkIsEcommerce()
                }

                override fun onError(onUserIsNotEcommerce: Throwable) {
                    validationObserver?.onError(onUserIsNotEcommerce)
                    dismiss()
                }

                override fun onSubscribe(disposable: Disposable) {
                    disposables.add(disposable)
                }
            },
            parentFragmentManager
        )
    }

    private fun checkIsAllowedToCheckIn() {
        CheckIsUserAllowedToCheckInFragment.Factory.create(
            object :CompletableObserver {
                override fun onComplete() {
                    checkBranchRange()
                }

                override fun onError(onUserIsNotAllowed: Throwable) {
                    validationObserver?.onError(onUserIsNotAllowed)
                    dismiss()
                }

                override fun onSubscribe(disposable: Disposable) {
                    disposables.add(disposable)
                }
            },
            parentFragmentManager
        )
    }

    /**
     * Last step before the two paths join; success continues at the location check.
     */
    private fun checkIsEcommerce() {
        CheckIsUserEcommerceFragment.Factory.create(
            object :CompletableObserver {
                override fun onComplete() {
                    checkLocation()
                }

                override fun onError(onUserIsNotEcommerce: Throwable) {
                    validationObserver?.onError(onUserIsNotEcommerce)
                    dismiss()
                }

                override fun onSubscribe(disposable: Disposable) {
                    disposables.add(disposable)
                }
            }, parentFragmentManager
        )
    }

    /**
     * Final step, and the only place in the sequence that reports onComplete to the caller.
     */
    private fun checkBranchRange () {
        CheckBranchRangeFragment.launch(
            object :CompletableObserver {
                override fun onComplete() {
                    validationObserver?.onComplete()
                    dismiss()
                }

                override fun onError(onNotWithinRange: Throwable) {
                    validationObserver?.onError(onNotWithinRange)
                    dismiss()
                }

                override fun onSubscribe(disposable: Disposable) {
                    disposables.add(disposable)
                }
            }, parentFragmentManager
        )
    }

    /**
     * With showAds true the order is location, allowed, range; with it false it is sign-in,
     * web-only, ecommerce, location, allowed, range.
     */
    private fun validate() {
        if (AppConfig.showAds) {
            checkLocation()
        } else {
            checkSignedIn()
        }
    }

    /**
     * Validation starts as soon as the fragment is created, so each created instance runs the
     * sequence from its first step.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        validate()
    }
}
