package app.warranty.usecase

import app.order.OrderService
import oj.q_2

/**
 * Delegates the existence check straight to validateCode, passing the GUID unchanged.
 */
class ClaimExistenceCheckerImpl(private val warrantyClaimsRepository: OrderService) : ClaimExistenceChecker {
    override fun isClaimExisting(claimGUID: String): q_2<Boolean> {
        return warrantyClaimsRepository.validateCode(claimGUID)
    }
}
