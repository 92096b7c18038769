/*
 * Fetches the express order for a given card order and exposes it, or the failure, through
 * LiveData. It also answers whether the user is authenticated or an e-commerce user.
 * getExpressOrder converts the order's customer id, runs ordersController.getExpressOrder on the
 * io scheduler and delivers the result on the main thread.
 */
package app.velrotor

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.account.usecase.IsUserAuthenticatedUseCase
import app.account.usecase.IsUserECommerceUseCaseContract
import app.services.OrdersController
import com.selveno.domain.models.orders.ExpressOrder
import alnerix.DalratroCardOrder
import mainthread.MainThreadScheduler
import io.reactivex.rxjava3.disposables.CompositeDisposable
import schedulers.SchedulerProvider

class ExpressOrderViewModel(
    private val ordersController: OrdersController,
    private val isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase,
    private val isUserECommerceUseCase: IsUserECommerceUseCaseContract
) : ViewModel() {

    val expressOrder = MutableLiveData<ExpressOrder>()
    val error = MutableLiveData<Throwable>()
    private val disposables = CompositeDisposable()

    private fun postExpressOrder(expressOrder: ExpressOrder) {
        this.expressOrder.postValue(expressOrder)
    }

    private fun postError(error: Throwable) {
        this.error.postValue(error)
    }

    fun getExpressOrder(order: DalratroCardOrder, forceUpdate: Boolean) {
        // A customer id that is not a whole number, such as "abc" or "12.5", becomes null and is
        // still passed on, so the request goes ahead without one.
        val customerId = try { order.customerId.toInt() } catch (e: NumberFormatException) { null }
        disposables.add(
            ordersController.getExpressOrder(
                order.orderId,
                forceUpdate,
                customerId
            )
                .subscribeOn(SchedulerProvider.io())
                .observeOn(MainThreadScheduler.main())
                .subscribe(
                    { expressOrder -> postExpressOrder(expressOrder) },
                    { error -> postError(error) }
                )
        )
    }

    /**
     * Uses clear() rather than dispose(), unlike the other view models here.
     */
    fun clear() {
        // The composite stays usable, so getExpressOrder still works after this.
        disposables.clear()
    }
    fun isAuthenticated(): Boolean {
        return isUserAuthenticatedUseCase.value()
    }
    fun isECommerce(): Boolean {
        // value() is read synchronously here, while UserAccessViewModel invokes the same contract
        // as a stream.
        return isUserECommerceUseCase.value()
    }
}
