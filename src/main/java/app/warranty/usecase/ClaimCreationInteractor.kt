/*
 * Starts a warranty claim through the order service's credit memo prepare call. The selected
 * account, the full name and the value of getUserEmailUseCase are gathered first. They are passed
 * along with the serial number, unit information, claim type and failed parts, and the service's
 * Single is returned unchanged.
 */
package app.warranty.usecase

import app.account.usecase.AccountProvider
import app.account.usecase.FullNameSource
import app.account.usecase.LocaleProvider
import app.claims.OrderConformation
import app.claims.ReplacementPart
import app.claims.WarrantyUnitInformation
import app.order.OrderService
import io.reactivex.Single

class ClaimCreationInteractor(
        private val warrantyClaimsRepository: OrderService,
        private val getUserCurrentSelectedAccountUseCase: AccountProvider,
        private val getUserEmailUseCase: LocaleProvider,
        private val getUserFullNameUseCase: FullNameSource
) : ClaimCreationUseCase {

    override fun createClaim(
            serialNumber: String,
            claimType: Int,
            unitInformationModel: WarrantyUnitInformation,
            selectedFailedParts: List<ReplacementPart>
    ): Single<OrderConformation> {
        // The account, name and email values are read when createClaim runs, not when the returned
        // Single is subscribed, so later changes to them are not picked up.
        return warrantyClaimsRepository.getCreditMemoPrepare(
                serialNumber,
                getUserCurrentSelectedAccountUseCase.invoke(),
                unitInformationModel,
                getUserFullNameUseCase.value(),
                getUserEmailUseCase.value(),
                claimType,
                selectedFailedParts)
    }
}
