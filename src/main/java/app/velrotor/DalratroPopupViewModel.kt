/*
 * Submits a set of order ids for the popup, tagged with the saved branch and the current account's
 * email, account id and status label. It reports the outcome through popupReady or popupError.
 * fetchDalratroPopup builds the items with buildPopupItems, runs submitOrder on the io scheduler
 * and observes the result on the main thread.
 */
package app.velrotor

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.data.BaseViewModel
import app.alnerix.DalratroOrderSubmitter
import app.services.BranchInformationController
import alnerix.CustomerOrder
import mainthread.MainThreadScheduler
import io.reactivex.rxjava3.disposables.CompositeDisposable
import schedulers.SchedulerProvider

class DalratroPopupViewModel(
    private val dalratroPopupUseCases: DalratroOrderSubmitter,
    private val userController: BaseViewModel,
    private val branchInformationController: BranchInformationController
) : ViewModel() {

    private val disposables = CompositeDisposable()
    val popupReady = MutableLiveData<Boolean>()
    val popupError = MutableLiveData<Throwable>()

    /**
     * Each order id becomes one CustomerOrder paired with the account id as a string; an empty
     * list yields no items.
     */
    fun buildPopupItems(orderIds: ArrayList<String>): List<CustomerOrder> {
        val accountId = userController.getAccountId()
        return orderIds.map { CustomerOrder(accountId.toString(), it) }
    }

    /**
     * popupReady only ever receives true; failures go to popupError instead of a false value.
     */
    private fun postSuccess() {
        popupReady.postValue(true)
    }

    private fun postError(error: Throwable) {
        popupError.postValue(error)
    }

    fun fetchDalratroPopup(orderIds: ArrayList<String>) {
        // With no saved branch, a null branch id is sent; the call is not skipped.
        val branch = branchInformationController.getSavedBranch()
        disposables.add(
            dalratroPopupUseCases.submitOrder(
                branch?.branchId,
                userController.getCustomerEmail(),
                userController.getAccountId(),
                buildPopupItems(orderIds),
                userController.getStatusLabel(true)
            )
                .subscribeOn(SchedulerProvider.io())
                .observeOn(MainThreadScheduler.main())
                .subscribe(
                    { postSuccess() },
                    { error -> postError(error) }
                )
        )
    }

    fun clear() {
        disposables.dispose()
    }

}
