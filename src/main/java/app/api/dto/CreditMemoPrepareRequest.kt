/*
 * Pairs a SalesOrderValidateRequest, sent under the key claim, with a vendor string.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

data class CreditMemoPrepareRequest(
    @SerializedName("claim")
    val claims: SalesOrderValidateRequest,
    @SerializedName("vendor")
    val vendor: String,
    )
