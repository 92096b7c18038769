/*
 * Contract for loading one page of claims, optionally filtered, for given accounts.
 */
package app.warranty.usecase

import app.claims.ClaimFilter
import app.claims.ClaimsResult
import io.reactivex.Single

interface ClaimFetchUseCase {
    fun fetchClaims(pageNumber: Int, filter: ClaimFilter?, accountCommaSeparated: String): Single<ClaimsResult>
}
