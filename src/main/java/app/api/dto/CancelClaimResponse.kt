/*
 * Unwraps the JSON envelope; Gson leaves the property null if "data" is absent, despite its type.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

data class CancelClaimResponse(
    @SerializedName("data")
    val cancelClaimResponseData: CancelClaimResponseData
)
