package app.warranty.usecase

import app.claims.ClaimDetails
import oj.q_2

/**
 * Looks up claim details for one item GUID.
 */
interface ItemLookup {
    fun findItem(itemGUID: String): q_2<ClaimDetails>
}
