/*
 * Searches by handing the criteria unchanged to the order service's getList call and returning its
 * Single of order items as is.
 */
package app.warranty.usecase

import app.claims.OrderItem
import app.claims.SearchOrderCriteria
import app.order.OrderService
import io.reactivex.Single

class SalesOrderSearcherImpl(private val warrantyClaimsRepository: OrderService) : SalesOrderSearcher {
    override fun searchSalesOrders(searchOrderCriteria: SearchOrderCriteria): Single<List<OrderItem>> {
        return warrantyClaimsRepository.getList(searchOrderCriteria)
    }
}
