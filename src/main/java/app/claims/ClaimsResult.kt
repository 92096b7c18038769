package app.claims

import com.google.gson.annotations.SerializedName

/**
 * The claims summary list answered by the warranty claims service for one page of claims.
 */
data class ClaimsResult(
    @SerializedName("data")
    val claims: List<ClaimSummaryData>
)
