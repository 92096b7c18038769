package app.warranty.usecase

import app.claims.ClaimDetails
import app.order.OrderService
import oj.q_2

/**
 * Item details come from checkAvailability with the GUID passed unchanged.
 */
class ItemLookupImpl(private val warrantyClaimsRepository: OrderService) : ItemLookup {
    override fun findItem(itemGUID: String): q_2<ClaimDetails> {
        return warrantyClaimsRepository.checkAvailability(itemGUID)
    }
}
