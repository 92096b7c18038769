/*
 * Contract for submitting a full claim from a serial number, unit information and chosen failed
 * parts, yielding an order verification asynchronously.
 */
package app.warranty.usecase

import app.claims.OrderVerification
import app.claims.RheemFailedPart
import app.claims.WarrantyUnitInformation as UnitInformationModel
import io.reactivex.Single

interface ClaimSubmitter {
    fun submitClaim(
        serialNumber: String,
        unitInformationModel: UnitInformationModel,
        selectedReplacements: List<RheemFailedPart>
    ): Single<OrderVerification>
}
