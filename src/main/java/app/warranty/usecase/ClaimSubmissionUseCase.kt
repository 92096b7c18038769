/*
 * Contract for validating a claim from a serial number, claim type, unit information and failed
 * parts, emitting an order verification.
 */
package app.warranty.usecase

import app.claims.OrderVerification
import app.claims.ReplacementPart
import app.claims.WarrantyUnitInformation
import io.reactivex.Single

interface ClaimSubmissionUseCase {
    fun submitWarrantyClaim(
            serialNumber: String,
            claimType: Int,
            unitInformationModel: WarrantyUnitInformation,
            selectedFailedParts: List<ReplacementPart>
    ): Single<OrderVerification>
}
