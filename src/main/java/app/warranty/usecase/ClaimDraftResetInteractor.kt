/*
 * Clears the stored claim draft by saving a bill of materials made of two empty lists.
 */
package app.warranty.usecase

import app.claims.BillOfMaterials
import app.order.OrderService

class ClaimDraftResetInteractor(
        private val warrantyClaimsRepository: OrderService
) : ClaimDraftResetUseCase {

    override fun invoke() {
        warrantyClaimsRepository.saveDraft(BillOfMaterials(emptyList(), emptyList()))
    }
}
