package app.claims

import app.warranty3.ErrorMessage
import com.selveno.domain.models.search.warrantyEntitlement.success.Owner

/**
 * Owner, unit and candidate parts for a claim, plus any errors.
 */
data class ReplacementPartsOrder(
    val homeOwner: Owner,
    val branchId: Int,
    val unitModelNumber: String?,
    val unitSerialNumber: String,
    val replacementParts: List<ReplacementPart>,
    val errors: List<ErrorMessage>
) {
    /**
     * Empty list means nothing to claim; errors are kept separately.
     */
    val hasReplacementParts get() = replacementParts.isNotEmpty()
}
