/*
 * Describes a replacement part offered at a branch, with its price, its stock counts and its
 * flags.
 */
package app.claims

import java.util.UUID

/**
 * When micronItemGuid is not passed, each construction gets a new random UUID, so two parts built
 * from the same data are not equal, while copy() keeps the existing GUID.
 */
data class RheemReplacementPart(
    val branchId: String,
    val brand: String,
    val description: String,
    val isEcom: Boolean,
    val isGemItem: Boolean,
    val isGemVendorDiscontinued: Boolean,
    val itemDescription: String,
    val itemId: String,
    val manufacturer: String,
    val manufacturerProductNumber: String,
    val micronItemGuid: String = UUID.randomUUID().toString(),
    val mincronProductNumber: String,
    val netPrice: Float,
    val isPartOnline: Boolean,
    val pimId: String,
    val pmfItem: String,
    val qtyAllBranches: Int,
    val qtyAvailableAtBranch: Int,
    val qtyNearby: Int,
    val sanitizedTaxonomy: String,
    val sendToVendorAsProductNumber: String,
    val isSerialRequired: Boolean,
    val unitOfMeasure: String,
    var isSelected: Boolean = false
)
