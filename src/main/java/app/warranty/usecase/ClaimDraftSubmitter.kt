/*
 * Contract for submitting a claim draft built from a serial number, unit information and the
 * chosen failed parts, yielding an add-to-cart result.
 */
package app.warranty.usecase

import app.claims.AddToCartResult
import app.claims.RheemFailedPart
import app.claims.WarrantyUnitInformation as UnitInformationModel
import io.reactivex.Single

interface ClaimDraftSubmitter {
    fun submitDraftClaim(
        serialNumber: String,
        unitInformationModel: UnitInformationModel,
        selectedReplacements: List<RheemFailedPart>
    ): Single<AddToCartResult>
}
