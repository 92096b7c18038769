/*
 * Gets the replacement parts order that a sales order item is eligible for by passing the item
 * straight to the order service's submitRequest call.
 */
package app.warranty.usecase

import app.claims.OrderItem
import app.claims.ReplacementPartsOrder
import app.order.OrderService
import io.reactivex.Single

class EligiblePartsInteractor(
        private val warrantyClaimsRepository: OrderService
) : EligiblePartsUseCase {

    override fun getEligibleParts(salesOrderItem: OrderItem): Single<ReplacementPartsOrder> {
        return warrantyClaimsRepository.submitRequest(salesOrderItem)
    }
}
