/*
 * Gson model holding an account, an external branch id, external order ids and a region code. All
 * four are non-null vals, so each must be given at construction.
 */
package qrpayment.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CreateQrPaymentRequestBody(
    @SerializedName("customer_account")
    @Expose
    val customerAccount: String,

    @SerializedName("external_branch_id")
    @Expose
    val externalBranchId: String,

    @SerializedName("external_order_ids")
    @Expose
    val externalOrderIds: List<String>,

    @SerializedName("region_code")
    @Expose
    val regionCode: String
)
