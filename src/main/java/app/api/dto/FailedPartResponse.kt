/*
 * Maps one failed component's JSON record through Gson, pairing the component's own identifiers
 * with the matching catalog product's price, stock counts and flags, plus nested lists of
 * replacement parts and QA codes.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

/**
 * Every scalar property is nullable, so a key that is absent or JSON null reads as null; only the
 * two lists are declared non-null. Gson matches on the SerializedName strings, so each annotation
 * string must equal the server's key exactly, spelling included.
 */
data class FailedPartResponse(
    @SerializedName("availible_replacement_items")
    val availableReplacementItems: List<ReplacementPartResponse>,
    @SerializedName("component_description")
    val componentDescription: String?,
    @SerializedName("component_item_number")
    val componentItemNumber: String?,
    @SerializedName("days_after_install_for_labor")
    val daysAfterInstallForLabor: Int?,
    @SerializedName("matching_product_description")
    val matchingProductDescription: String?,
    @SerializedName("matching_product_ecom")
    val isMatchingProductEcom: Boolean?,
    @SerializedName("matching_product_gem_vendor_discontinued")
    val isMatchingProductGemVendorDiscontinued: Boolean?,
    @SerializedName("matching_product_pim_id")
    val matchingProductPimId: Float?,
    @SerializedName("matching_product_price")
    val matchingProductPrice: Float?,
    @SerializedName("matching_product_qty")
    val matchingProductQty: Int?,
    @SerializedName("matching_product_qty_all")
    val matchingProductQtyAll: Int?,
    @SerializedName("matching_product_qty_nearby")
    val matchingProductQtyNearby: Int?,
    @SerializedName("matching_product_unit_of_measure")
    val matchingProductUnitOfMeasure: String?,
    @SerializedName("max_labor")
    val maxLabor: Int?,
    @SerializedName("part_type")
    val partType: String?,
    @SerializedName("primary_branch")
    val primaryBranch: Int?,
    @SerializedName("qa_code")
    val qaCodes: List<QaCodeResponse>,
    @SerializedName("sanitized_taxonomy")
    val sanitizedTaxonomy: String?,
    @SerializedName("serial_required")
    val isSerialRequired: Boolean?,
)
