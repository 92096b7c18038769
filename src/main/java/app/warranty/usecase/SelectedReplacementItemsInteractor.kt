/*
 * Reads the stored replacement parts order and passes it on only when it holds at least one part.
 * An empty order, such as the one SelectedPartsClearInteractor stores, becomes an error Single
 * instead.
 */
package app.warranty.usecase

import app.claims.ReplacementPartsOrder
import app.order.OrderService
import io.reactivex.Single

class SelectedReplacementItemsInteractor(
        private val warrantyClaimsRepository: OrderService
) : SelectedReplacementItemsUseCase {

    override fun invoke(): Single<ReplacementPartsOrder> {
        return warrantyClaimsRepository.getOrder().flatMap { replacementPartsOrder ->
            if (replacementPartsOrder.replacementParts.isNotEmpty()) {
                Single.just(replacementPartsOrder)
            } else {
                Single.error(Throwable("There are no selected sales order replacement parts."))
            }
        }
    }
}
