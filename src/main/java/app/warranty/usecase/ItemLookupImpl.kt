/*
 * Looks up claim details by handing the item GUID to the order service's checkAvailability call
 * and returning its Single unchanged.
 */
package app.warranty.usecase

import app.claims.ClaimDetails
import app.order.OrderService
import io.reactivex.Single

class ItemLookupImpl(private val warrantyClaimsRepository: OrderService) : ItemLookup {
    override fun findItem(itemGUID: String): Single<ClaimDetails> {
        return warrantyClaimsRepository.checkAvailability(itemGUID)
    }
}
