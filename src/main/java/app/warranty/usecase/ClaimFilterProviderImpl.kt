/*
 * Returns the claim filter that the order service's getState call gives back, read synchronously.
 */
package app.warranty.usecase

import app.claims.ClaimFilter
import app.order.OrderService

class ClaimFilterProviderImpl(private val warrantyClaimsRepository: OrderService) : ClaimFilterProvider {
    override fun invoke(): ClaimFilter {
        return warrantyClaimsRepository.getState()
    }
}
