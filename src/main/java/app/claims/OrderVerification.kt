/*
 * Pairs a missing-info flag with warranty error items, which getParts returns as the parts.
 */
package app.claims

data class OrderVerification(
    val isMissingInfo: Boolean,
    val rheemWarrantyErrorItems: List<WarrantyErrorItem>
) : PartsHolder {
    override fun getParts() = rheemWarrantyErrorItems
}
