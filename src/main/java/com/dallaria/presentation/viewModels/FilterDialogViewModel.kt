/*
 * Backs a claims filter dialog: it loads the filter field options and the branch list, holds the
 * filter being edited, and saves or clears the stored filter through injected use cases. Filter
 * fields use RxJava 2 and branches use RxJava 3, so each has its own CompositeDisposable, and both
 * are cleared on ON_PAUSE. Results arrive on the main thread in their own LiveData, while errors
 * from both loads share one stream. getClaimFilter reads the stored filter, and
 * claimFilterLiveData holds only what the dialog has set.
 */
package com.dallaria.presentation.viewModels

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import app.branch.BranchInformation
import app.claims.ClaimFilter
import app.claims.FilterFieldDescriptor
import app.warranty.usecase.ClaimFilterProvider
import app.warranty.usecase.ClaimFilterSetter
import app.warranty.usecase.ClaimSummaryUseCase
import app.warranty.usecase.RefreshAction
import app.account.usecase.AccountNumberListProvider
import app.account.usecase.BranchLocatorUseCase
import app.account.usecase.CurrentAccountNumberProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import com.selveno.presentation.R

class FilterDialogViewModel(
    private val context: Context,
    private val getFilterValuesUseCase: ClaimSummaryUseCase,
    private val getAccountNumberListUseCase: AccountNumberListProvider,
    private val getBranchesUseCase: BranchLocatorUseCase,
    private val getClaimFilterUseCase: ClaimFilterProvider,
    private val saveClaimFilterUseCase: ClaimFilterSetter,
    private val clearClaimFiltersUseCase: RefreshAction,
    private val getUserCurrentAccountNumberUseCase: CurrentAccountNumberProvider
) : ViewModel(), LifecycleObserver {

    private val disposables = CompositeDisposable()
    /**
     * Uses the RxJava 3 composite because the branch stream's Disposable is the RxJava 3 type,
     * which the RxJava 2 composite above cannot hold.
     */
    private val branchesDisposables = io.reactivex.rxjava3.disposables.CompositeDisposable()
    private var filterFieldsLiveData = MutableLiveData<FilterFieldDescriptor>()
    private var branchesLiveData = MutableLiveData<BranchInformation>()
    private var claimFilterLiveData = MutableLiveData<ClaimFilter>()
    private var errorLiveData = MutableLiveData<Throwable>()

    fun loadFilterFields() {
        disposables.add(
            getFilterValuesUseCase
                .invoke()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::onFilterFieldsLoaded, ::onFilterFieldsError)
        )
    }

    private fun onFilterFieldsLoaded(filterFieldDescriptor: FilterFieldDescriptor) {
        postFilterFields(filterFieldDescriptor)
    }

    private fun onFilterFieldsError(error: Throwable) {
        postError(error)
    }

    private fun postError(error: Throwable) {
        errorLiveData.value = error
    }

    private fun postBranches(branchesInformation: BranchInformation) {
        branchesLiveData.value = branchesInformation
    }

    private fun onBranchesLoaded(branchesInformation: BranchInformation) {
        postBranches(branchesInformation)
    }

    private fun onBranchesError(error: Throwable) {
        postError(error)
    }

    private fun postFilterFields(filterFieldDescriptor: FilterFieldDescriptor) {
        filterFieldsLiveData.value = filterFieldDescriptor
    }

    /**
     * This runs only if the object is added to a lifecycle as an observer; pending loads are
     * dropped and must be started again after resume.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun disconnectListener() {
        disposables.clear()
        branchesDisposables.clear()
    }

    /**
     * The stored filters are cleared first, and then the in-dialog filter is set to null so
     * observers see no selection.
     */
    fun clearClaimFilter() {
        clearClaimFiltersUseCase()
        claimFilterLiveData.value = null
    }

    /**
     * This only persists the filter and leaves claimFilterLiveData unchanged; use setClaimFilter
     * to update what observers see.
     */
    fun saveClaimFilter(claimFilter: ClaimFilter){
        saveClaimFilterUseCase.setClaimFilter(claimFilter)
    }

    fun setClaimFilter(claimFilter: ClaimFilter){
        claimFilterLiveData.value = claimFilter
    }

    fun loadBranches(){
        branchesDisposables.add(
            getBranchesUseCase
                .locateBranches(null, null, 500)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    ::onBranchesLoaded,
                    ::onBranchesError
                )
        )
    }

    fun getBranchesLiveData() = branchesLiveData

    fun getClaimFilterLiveData() = claimFilterLiveData

    fun getErrorLiveData() = errorLiveData

    fun getFilterFieldsLiveData() = filterFieldsLiveData

    /**
     * Reads the stored filter synchronously from the use case, which may differ from the value in
     * claimFilterLiveData.
     */
    fun getClaimFilter() = getClaimFilterUseCase()

    /**
     * Builds spinner labels from the account numbers; each goes through toInt and back to text, so
     * string input such as "00123" yields "123".
     */
    fun getAccountNumberStrings() : List<String> {
        val accountsList = getAccountNumberListUseCase()
            .map { it.toInt().toString() }
            .toMutableList()

        // The localized view-all label goes at index 0, so accounts start at position 1:
        // ["12","34"] gives [view all, "12", "34"].
        accountsList.add(
            0,
            context.resources.getString(R.string.claims_dashboard_view_all)
        )

        return accountsList
    }
}
