/*
 * Request body sending validation requests as claims, together with one vendor.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

data class SalesOrderCreateRequest(
    @SerializedName("claims") val claims: List<SalesOrderValidateRequest>,
    @SerializedName("vendor") val vendor: String
)
