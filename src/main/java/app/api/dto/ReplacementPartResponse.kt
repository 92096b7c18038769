/*
 * Holds one replacement part as Gson decodes it from JSON. Each snake_case key in a SerializedName
 * annotation fills the camelCase property beside it, while brand, description and manufacturer
 * match their keys by property name.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON leaves that property null. netPrice
 * and the three quantity fields need a null check before arithmetic, and serial_required fills
 * isSerialRequired.
 */
data class ReplacementPartResponse(
    @SerializedName("branch_id")
    val branchId: String?,
    val brand: String?,
    val description: String?,
    @SerializedName("ecom")
    val ecom: Boolean?,
    @SerializedName("gem_item")
    val gemItem: Boolean?,
    @SerializedName("gem_vendor_discontinued")
    val gemVendorDiscontinued: Boolean?,
    @SerializedName("item_description")
    val itemDescription: String?,
    @SerializedName("item_id")
    val itemId: String?,
    val manufacturer: String?,
    @SerializedName("manufacturer_product_number")
    val manufacturerProductNumber: String?,
    @SerializedName("mincron_product_nuber")
    val mincronProductNumber: String?,
    @SerializedName("net_price")
    val netPrice: Float?,
    @SerializedName("online")
    val online: Boolean?,
    @SerializedName("pim_id")
    val pimId: String?,
    @SerializedName("pmf_item")
    val pmfItem: String?,
    @SerializedName("qty_all_branches")
    val qtyAllBranches: Int?,
    @SerializedName("qty_available")
    val qtyAvailable: Int?,
    @SerializedName("qty_nearby")
    val qtyNearby: Int?,
    @SerializedName("sanitized_taxonomy")
    val sanitizedTaxonomy: String?,
    @SerializedName("send_to_vendor_as_product_number")
    val sendToVendorAsProductNumber: String?,
    @SerializedName("serial_required")
    val isSerialRequired: Boolean?,
    @SerializedName("unit_of_measure")
    val unitOfMeasure: String?
)
