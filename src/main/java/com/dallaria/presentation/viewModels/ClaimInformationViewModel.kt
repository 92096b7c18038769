/*
 * Loads one claim's details and runs the cancel-claim check for an item GUID, publishing the
 * results through LiveData streams. Each request subscribes on the io scheduler and delivers on
 * the main thread, where the handlers set LiveData values directly. Errors from both requests go
 * to the same error stream. All subscriptions share one CompositeDisposable, so finishing one
 * request affects the others.
 */
package com.dallaria.presentation.viewModels

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.claims.ClaimDetails
import app.warranty.usecase.ClaimExistenceChecker
import app.warranty.usecase.ItemLookup
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ClaimInformationViewModel(
    private val getClaimDetailsUseCase: ItemLookup,
    private val cancelClaimUseCase: ClaimExistenceChecker
) : ViewModel(), LifecycleObserver {

    /**
     * Holds subscriptions from both request types, and clearing it disposes every pending one, not
     * just the one that finished.
     */
    private val disposables = CompositeDisposable()
    private var claimDetailsLiveData = MutableLiveData<ClaimDetails>()
    private var errorLiveData = MutableLiveData<Throwable>()
    private var successLiveData = MutableLiveData<Boolean>()

    fun loadClaimDetails(itemGUID: String) {
        disposables.add(
            getClaimDetailsUseCase
                .findItem(itemGUID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    ::onClaimDetailsLoaded,
                    ::onClaimDetailsError
                )
        )
    }

    private fun onClaimDetailsLoaded(claimsDetails: ClaimDetails) {
        postClaimDetails(claimsDetails)
    }

    private fun onClaimDetailsError(error: Throwable) {
        postError(error)
    }

    private fun postClaimDetails(claimDetails: ClaimDetails) {
        claimDetailsLiveData.value = claimDetails
        // This also disposes any cancelClaim or second detail load still in flight, so a result
        // that had not arrived yet is never delivered.
        disposables.clear()
    }

    private fun postError(error: Throwable) {
        errorLiveData.value = error
        disposables.clear()
    }

    /**
     * Calls isClaimExisting on the injected use case and publishes its Boolean result to the
     * success stream; errors share postError.
     */
    fun cancelClaim(itemGUID: String) {
        disposables.add(
                cancelClaimUseCase
                       .isClaimExisting(itemGUID)
                       .subscribeOn(Schedulers.io())
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribe(
                               ::onCancelClaimSuccess,
                               ::onCancelClaimError
                       )
        )
    }

    private fun onCancelClaimSuccess(success: Boolean) {
        postSuccess(success)
    }

    private fun onCancelClaimError(error: Throwable) {
        postError(error)
    }

    private fun postSuccess(success: Boolean) {
        // Unlike the other posts this does not clear disposables, so the finished subscription
        // stays in the composite until a later clear.
        successLiveData.value = success
    }

    /**
     * Each getter returns the MutableLiveData itself, so observers could also write to it.
     */
    fun getSuccessLiveData() = successLiveData

    fun getErrorLiveData() = errorLiveData

    fun getClaimDetailsLiveData() = claimDetailsLiveData
}
