/*
 * Gson model of a cancel-claim reply carrying one success flag.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

data class CancelClaimResponseData(
    @SerializedName("success") val success: Boolean
)
