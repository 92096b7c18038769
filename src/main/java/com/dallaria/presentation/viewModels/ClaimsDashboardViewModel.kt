/*
 * Fetches the claims summary for the dashboard and exposes it, along with any error, as LiveData;
 * it also answers two account checks synchronously. A load passes the module's limit, an optional
 * filter and the account numbers joined by commas, fetches on the io scheduler and delivers on the
 * main thread. Because every load and every result clears the shared disposables, at most one
 * fetch is live at a time.
 */
package com.dallaria.presentation.viewModels

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.claims.ClaimFilter
import app.claims.ClaimsResult
import app.warranty.usecase.ClaimFetchUseCase
import com.selveno.domain.models.genericLayout.GenericModuleData
import app.account.usecase.AccountNumberListProvider
import app.account.usecase.ECommerceStatus
import app.account.usecase.IsUserAuthenticatedUseCase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ClaimsDashboardViewModel(
    private val getClaimsDashboardUseCase: ClaimFetchUseCase,
    private val isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase,
    private val isUserAWebOnlyCustomerUseCase: ECommerceStatus,
    private val getAccountNumberListUseCase : AccountNumberListProvider
) : ViewModel(), LifecycleObserver {

    private val claimsSummaryLiveData = MutableLiveData<ClaimsResult>()
    private var errorLiveData = MutableLiveData<Throwable>()
    private val disposables = CompositeDisposable()

    fun loadClaimsSummary(genericModuleData: GenericModuleData, claimFilter: ClaimFilter?){
        // A newer load replaces one still running, so only the latest filter's result is shown.
        disposables.clear()
        // The account list is read and joined on the calling thread before subscribeOn applies;
        // for example ["12","34"] becomes "12,34", and limit goes through toInt.
        disposables.add(
            getClaimsDashboardUseCase
                .fetchClaims(genericModuleData.limit.toInt(), claimFilter, getAccountNumberListUseCase()
                  .joinToString(separator = ","))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    ::onSummaryLoaded,
                    ::onSummaryError
                )
        )
    }

    private fun onSummaryLoaded(claimsSummaryResponse: ClaimsResult) {
        postSummary(claimsSummaryResponse)
    }

    private fun onSummaryError(error: Throwable) {
        postError(error)
    }

    private fun postSummary(claimsSummaryResponse: ClaimsResult) {
        // The composite is cleared before the value is set, which drops the finished subscription
        // so the next load starts from an empty composite.
        disposables.clear()
        claimsSummaryLiveData.value = claimsSummaryResponse
    }

    private fun postError(error: Throwable) {
        disposables.clear()
        errorLiveData.value = error
    }

    fun getErrorLiveData() = errorLiveData

    fun getClaimsSummaryLiveData() = claimsSummaryLiveData

    /**
     * Both checks call their use case directly on the calling thread, with no Rx involved.
     */
    fun isUserAuthenticated(): Boolean = isUserAuthenticatedUseCase.value()

    fun isUserAWebOnlyCustomer(): Boolean = isUserAWebOnlyCustomerUseCase.value()
}
