/*
 * Gson model pairing a branch's external_id and region_code, both nullable.
 */
package qrpayment.model

import com.google.gson.annotations.SerializedName

data class Branch(
    @SerializedName("external_id")
    var branchId: String?,

    @SerializedName("region_code")
    var regionCode: String?
)
