/*
 * Pairs an organisation's name and number with its address, nested under the JSON key "address".
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

data class RheemWarrantyContractor(
    @SerializedName("address")
    val address: RheemWarrantyAddress,
    @SerializedName("org_name")
    val orgName: String,
    @SerializedName("org_number")
    val orgNumber: String
)
