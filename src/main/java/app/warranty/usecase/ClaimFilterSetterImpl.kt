/*
 * Passes the given claim filter to the order service's setState call and returns nothing.
 */
package app.warranty.usecase

import app.claims.ClaimFilter
import app.order.OrderService

class ClaimFilterSetterImpl(private val warrantyClaimsRepository: OrderService) : ClaimFilterSetter {
    override fun setClaimFilter(claimFilter: ClaimFilter) {
        warrantyClaimsRepository.setState(claimFilter)
    }
}
