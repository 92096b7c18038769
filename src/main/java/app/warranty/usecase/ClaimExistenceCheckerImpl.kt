/*
 * Answers by passing the claim GUID to the order service's validateCode call and returning its
 * Single unchanged.
 */
package app.warranty.usecase

import app.order.OrderService
import io.reactivex.Single

class ClaimExistenceCheckerImpl(private val warrantyClaimsRepository: OrderService) : ClaimExistenceChecker {
    override fun isClaimExisting(claimGUID: String): Single<Boolean> {
        return warrantyClaimsRepository.validateCode(claimGUID)
    }
}
