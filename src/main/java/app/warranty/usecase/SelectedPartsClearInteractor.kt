/*
 * Clears the stored replacement parts order by storing an empty one: a default owner, branch 0,
 * blank model and serial, no parts and no errors.
 */
package app.warranty.usecase

import app.claims.ReplacementPartsOrder
import app.order.OrderService
import com.selveno.domain.models.search.warrantyEntitlement.success.Owner

class SelectedPartsClearInteractor(
        private val warrantyClaimsRepository: OrderService
) : SelectedPartsClearUseCase {

    override fun invoke() {
        warrantyClaimsRepository.setOrder(ReplacementPartsOrder(Owner(), 0, "", "", emptyList(), emptyList()))
    }
}
