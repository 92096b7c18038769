/*
 * Loads an express order by passing the order id, the refresh flag and the page number straight to
 * OrderService.
 */
package app.account.usecase

import app.data.OrderService
import com.selveno.domain.models.orders.ExpressOrder
import io.reactivex.rxjava3.core.Single

class ExpressOrderLoader(private val ordersRepository: OrderService) :
    ExpressOrderSource{
    override operator fun invoke(
        orderId: String,
        refresh: Boolean,
        pageNumber: Int?
    ): Single<ExpressOrder> {
        // pageNumber may be null and is passed as it is, without a default being applied here.
        return ordersRepository.fetchExpressOrder(orderId, refresh, pageNumber)
    }
}
