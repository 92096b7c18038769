package app.warranty.usecase

import app.claims.OrderVerification
import app.claims.ReplacementPart
import app.claims.WarrantyUnitInformation
import oj.Single

/**
 * Validates a warranty claim for the selected failed parts.
 */
interface ClaimSubmissionUseCase {
    fun submitWarrantyClaim(
            serialNumber: String,
            claimType: Int,
            unitInformationModel: WarrantyUnitInformation,
            selectedFailedParts: MutableList<ReplacementPart>
    ): Single<OrderVerification>
}
