/*
 * Passes the flag straight to the order service's setLoading call.
 */
package app.warranty.usecase

import app.order.OrderService

class FlagSetterImpl(private val warrantyClaimsRepository: OrderService) : FlagSetter {
    override fun setFlag(flag: Boolean) {
        warrantyClaimsRepository.setLoading(flag)
    }
}
