/*
 * Contract for creating a claim from a unit serial number, claim type, unit information and chosen
 * failed parts, emitting an order confirmation.
 */
package app.warranty.usecase

import app.claims.OrderConformation
import app.claims.ReplacementPart
import app.claims.WarrantyUnitInformation
import io.reactivex.Single

interface ClaimCreationUseCase {
    fun createClaim(
            serialNumber: String,
            claimType: Int,
            unitInformationModel: WarrantyUnitInformation,
            selectedFailedParts: List<ReplacementPart>
    ): Single<OrderConformation>
}
