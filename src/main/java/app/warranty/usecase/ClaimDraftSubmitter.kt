package app.warranty.usecase

import app.claims.AddToCartResult
import app.claims.ReplacementPart
import app.claims.UnitInformationModel
import oj.q_2

/**
 * Submits a claim as a draft, returning the add-to-cart result instead of a verification.
 */
interface ClaimDraftSubmitter {
    fun submitDraftClaim(
        serialNumber: String,
        unitInformationModel: UnitInformationModel,
        selectedReplacements: List<ReplacementPart>
    ): q_2<AddToCartResult>
}
