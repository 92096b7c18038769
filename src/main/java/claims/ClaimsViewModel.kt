/*
 * Fetches one page of cases for the user's comma-joined account numbers and region code on the IO
 * scheduler, then delivers the list to claims, or the failure to error, on the main thread. Each
 * loadClaims call raises a pending counter that the success or error path lowers. The shared
 * disposable container is cleared only once that counter is back to zero, so overlapping loads
 * stay subscribed until the last one answers. Two more calls pass through the authentication and
 * web-only status.
 */
package claims

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.account.usecase.AccountNumberListProvider
import app.account.usecase.ECommerceStatus
import app.account.usecase.IsUserAuthenticatedUseCase
import app.account.usecase.RegionCodeProvider
import app.dormetec.GetCasesUseCase
import model.CaseItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

class ClaimsViewModel(
    private val getRaldalixCasesUseCase: GetCasesUseCase,
    private val isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase,
    private val getAccountNumberListUseCase: AccountNumberListProvider,
    private val getRegionCodeUseCase: RegionCodeProvider,
    private val isUserAWebOnlyCustomerUseCase: ECommerceStatus
) : ViewModel() {

    /**
     * Holds the running requests so they can be released once every result has arrived.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Counts loads started but not yet answered; two overlapping calls take it to 2, and the
     * container is cleared only after both have answered.
     */
    private var pendingRequests = 0
    private val claimsLiveData: MutableLiveData<List<CaseItem>> = MutableLiveData()
    private val errorLiveData: MutableLiveData<Throwable> = MutableLiveData()

    val claims: MutableLiveData<List<CaseItem>>
        get() = claimsLiveData

    val error: MutableLiveData<Throwable>
        get() = errorLiveData

    fun loadClaims(page: Int) {
        // Accounts are sent as one comma-separated string, so a list of 12 and 34 becomes 12,34.
        val accountNumbers = getAccountNumberListUseCase.invoke().joinToString(",")
        val regionCode = getRegionCodeUseCase.invoke()

        pendingRequests++
        compositeDisposable.add(
            getRaldalixCasesUseCase
                .getCases(accountNumbers, page, regionCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    ::onClaimsLoaded,
                    ::onClaimsError
                )
        )
    }

    private fun onClaimsLoaded(claims: List<CaseItem>) {
        postClaims(claims = claims)
    }

    private fun onClaimsError(error: Throwable) {
        postError(error = error)
    }

    private fun postClaims(claims: List<CaseItem>) {
        // Releases the requests once none is still running; postValue is safe from any thread.
        if (--pendingRequests == 0) compositeDisposable.clear()
        claimsLiveData.postValue(claims)
    }

    private fun postError(error: Throwable) {
        // Errors finish the request too, so each load yields either claims or an error.
        if (--pendingRequests == 0) compositeDisposable.clear()
        errorLiveData.postValue(error)
    }

    fun isAuthenticated() = isUserAuthenticatedUseCase.value()

    fun isWebOnlyCustomer() = isUserAWebOnlyCustomerUseCase.value()
}
