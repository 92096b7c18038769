/*
 * Gson reads contractor, serial number and warranty items into this response. Only errors is
 * nullable, so an absent key gives null, not an empty list.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

data class CreditMemoPrepareResponse(
    @SerializedName("contractor")
    val rheemWarrantyContractor: RheemWarrantyContractor,
    @SerializedName("errors")
    val errors: List<RheemWarrantyErrorResponse>?,
    @SerializedName("unit_serial_number")
    val unitSerialNumber: String,
    @SerializedName("warranty_items")
    val rheemWarrantyItems: List<RheemWarrantyItem>,
)
