/*
 * Wraps a sales order validation under the JSON key "claim", beside a vendor string.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

data class NewOrderVerificationRequest(
    @SerializedName("claim")
    val salesOrderValidateRequest: SalesOrderValidateRequest,
    @SerializedName("vendor")
    val vendor: String,
)
