/*
 * Contract for replacing the current claim filter; it returns nothing.
 */
package app.warranty.usecase

import app.claims.ClaimFilter

interface ClaimFilterSetter {
    fun setClaimFilter(claimFilter: ClaimFilter)
}
