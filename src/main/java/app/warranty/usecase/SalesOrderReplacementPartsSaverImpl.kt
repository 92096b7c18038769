/*
 * Stores the replacement parts order by passing it to the order service's setOrder call, with
 * nothing transformed or returned on the way.
 */
package app.warranty.usecase

import app.claims.ReplacementPartsOrder
import app.order.OrderService

class SalesOrderReplacementPartsSaverImpl(private val warrantyClaimsRepository: OrderService): SalesOrderReplacementPartsSaver {
    override fun saveReplacementParts(salesOrderReplacementParts: ReplacementPartsOrder) {
        warrantyClaimsRepository.setOrder(salesOrderReplacementParts)
    }
}
