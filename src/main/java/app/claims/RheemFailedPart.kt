/*
 * Describes a failed component with its catalog values, its QA codes and its replacement options.
 * Fixed data is read-only, while the user's choices (failedDate, isSelected, labor, poNumber,
 * selectedQaCode, serialNumber) are mutable and start as null or false.
 */
package app.claims

/**
 * Because the mutable fields are constructor properties, they take part in equals and hashCode, so
 * changing one of them on an instance held in a hash-based set or map key leaves it unreachable
 * there.
 */
data class RheemFailedPart(
    val availableReplacementParts: List<RheemReplacementPart>,
    val qaCodes: List<RheemQaCode>,
    val componentDescription: String,
    val componentItemNumber: String,
    val daysAfterInstallForLabor: Int,
    var failedDate: String? = null,
    val matchingProductDescription: String,
    val isMatchingProductEcom: Boolean,
    val isMatchingProductGemVendorDiscontinued: Boolean,
    var isSelected: Boolean = false,
    val isSerialRequired: Boolean,
    val matchingProductPimId: Float,
    val matchingProductPrice: Float,
    val matchingProductQty: Int,
    val matchingProductQtyAll: Int,
    val matchingProductQtyNearby: Int,
    val matchingProductUnitOfMeasure: String,
    val maxLabor: Int,
    var labor: Int? = null,
    val partType: String,
    var poNumber: String? = null,
    val primaryBranch: Int,
    val sanitizedTaxonomy: String,
    var selectedQaCode: RheemQaCode? = null,
    var serialNumber: String? = null
)
