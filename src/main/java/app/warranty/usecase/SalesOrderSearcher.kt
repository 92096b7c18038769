/*
 * Contract for searching order items by given criteria, returning a list asynchronously.
 */
package app.warranty.usecase

import app.claims.OrderItem
import app.claims.SearchOrderCriteria
import io.reactivex.Single

interface SalesOrderSearcher {
    fun searchSalesOrders(searchOrderCriteria: SearchOrderCriteria): Single<List<OrderItem>>
}
