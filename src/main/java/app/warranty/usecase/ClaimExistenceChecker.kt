/*
 * Contract for asking whether a claim with a given GUID exists, answered asynchronously.
 */
package app.warranty.usecase

import io.reactivex.Single

interface ClaimExistenceChecker {
    fun isClaimExisting(claimGUID: String): Single<Boolean>
}
