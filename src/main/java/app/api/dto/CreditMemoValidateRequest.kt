/*
 * Pairs a sales order validation payload, serialized under key claim, with a vendor string.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

data class  CreditMemoValidateRequest(
    @SerializedName("claim")
    val salesOrderValidateRequest: SalesOrderValidateRequest,
    @SerializedName("vendor")
    val vendor: String
)
