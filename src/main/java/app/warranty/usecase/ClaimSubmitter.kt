package app.warranty.usecase

import app.claims.OrderVerification
import app.claims.ReplacementPart
import app.claims.UnitInformationModel
import oj.q_2

/**
 * Submits a claim for one serial number together with the chosen replacement parts.
 */
interface ClaimSubmitter {
    fun submitClaim(
        serialNumber: String,
        unitInformationModel: UnitInformationModel,
        selectedReplacements: List<ReplacementPart>
    ): q_2<OrderVerification>
}
