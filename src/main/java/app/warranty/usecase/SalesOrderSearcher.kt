package app.warranty.usecase

import app.claims.OrderItem
import app.claims.SearchOrderCriteria
import oj.q_2

/**
 * Searches sales orders that match the given criteria.
 */
interface SalesOrderSearcher {
    fun searchSalesOrders(searchOrderCriteria: SearchOrderCriteria): q_2<List<OrderItem>>
}
