package app.warranty.usecase

import oj.q_2

/**
 * Asks whether a claim with the given GUID exists, answered asynchronously.
 */
interface ClaimExistenceChecker {
    fun isClaimExisting(claimGUID: String): q_2<Boolean>
}
