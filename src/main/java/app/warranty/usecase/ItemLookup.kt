/*
 * Contract for looking up claim details by item GUID, answered asynchronously.
 */
package app.warranty.usecase

import app.claims.ClaimDetails
import io.reactivex.Single

interface ItemLookup {
    fun findItem(itemGUID: String): Single<ClaimDetails>
}
