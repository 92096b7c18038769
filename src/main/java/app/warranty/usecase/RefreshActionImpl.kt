/*
 * Performs the refresh by calling the order service's clearCache and nothing else.
 */
package app.warranty.usecase

import app.order.OrderService

class RefreshActionImpl(private val warrantyClaimsRepository: OrderService) : RefreshAction{
    override fun invoke() {
        warrantyClaimsRepository.clearCache()
    }
}
