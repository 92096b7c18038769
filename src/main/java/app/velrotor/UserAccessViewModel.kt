/*
 * Asks two use cases whether the user is e-commerce enabled and whether they are a web-only
 * customer, and publishes each answer or error on its own pair of LiveData. The io and main
 * schedulers come in through the constructor rather than from the shared scheduler providers, so
 * callers decide where work runs and where results are delivered. checkECommerce and
 * checkWebOnlyCustomer are independent and may be called in any order.
 */
package app.velrotor

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.account.usecase.ECommerceStatus
import app.account.usecase.IsUserECommerceUseCaseContract
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.CompositeDisposable

class UserAccessViewModel(
    private val isUserECommerceUseCase: IsUserECommerceUseCaseContract,
    private val isUserAWebOnlyCustomerUseCase: ECommerceStatus,
    private val schedulerIo: Scheduler,
    private val schedulerMain: Scheduler
) : ViewModel() {

    private val disposables = CompositeDisposable()

    val eCommerceEnabled = MutableLiveData<Boolean>()
    val eCommerceError = MutableLiveData<Throwable>()
    val webOnlyCustomer = MutableLiveData<Boolean>()
    val webOnlyError = MutableLiveData<Throwable>()

    private fun postECommerceEnabled(value: Boolean) {
        eCommerceEnabled.postValue(value)
    }

    private fun postECommerceError(error: Throwable) {
        eCommerceError.postValue(error)
    }

    private fun postWebOnlyCustomer(value: Boolean) {
        webOnlyCustomer.postValue(value)
    }

    private fun postWebOnlyError(error: Throwable) {
        webOnlyError.postValue(error)
    }

    fun clear() {
        // After dispose, any check started later is cancelled as soon as it is added.
        disposables.dispose()
    }

    /**
     * Each call adds a new subscription, so calling twice posts two independent results to
     * eCommerceEnabled.
     */
    fun checkECommerce() {
        disposables.add(
            isUserECommerceUseCase()
                .subscribeOn(schedulerIo)
                .observeOn(schedulerMain)
                .subscribe(
                    { value: Boolean ->  postECommerceEnabled(value) },
                    { error: Throwable -> postECommerceError(error)}
                )
        )
    }

    /**
     * Failures go only to webOnlyError; webOnlyCustomer keeps its previous value.
     */
    fun checkWebOnlyCustomer() {
        disposables.add(
            isUserAWebOnlyCustomerUseCase()
                .subscribeOn(schedulerIo)
                .observeOn(schedulerMain)
                .subscribe(
                    { value -> postWebOnlyCustomer(value) },
                    { error -> postWebOnlyError(error) }
                )
        )
    }
}
