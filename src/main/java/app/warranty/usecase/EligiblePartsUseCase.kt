/*
 * Contract for loading the eligible replacement parts of one sales order item.
 */
package app.warranty.usecase

import app.claims.OrderItem
import app.claims.ReplacementPartsOrder
import io.reactivex.Single

interface EligiblePartsUseCase {
    fun getEligibleParts(salesOrderItem: OrderItem): Single<ReplacementPartsOrder>
}
