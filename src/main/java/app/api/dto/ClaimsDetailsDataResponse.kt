/*
 * Unwraps the JSON envelope whose data key holds a list of claim details.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

data class ClaimsDetailsDataResponse(
    @SerializedName("data")
    val data: List<ClaimsDetailsData>
)
