/*
 * Submits a claim for order verification using the same inputs as ClaimDraftSubmitterImpl, but
 * through the order service's getNewOrderVerification call. It adds the current account, the full
 * name, the value from the LocaleProvider and the preferred branch id. The resulting Single is
 * returned unchanged.
 */
package app.warranty.usecase

import app.account.usecase.AccountProvider
import app.account.usecase.FullNameSource
import app.account.usecase.LocaleProvider
import app.account.usecase.PreferredBranchIdProvider
import app.claims.OrderVerification
import app.claims.RheemFailedPart
import app.claims.WarrantyUnitInformation as UnitInformationModel
import app.order.OrderService
import io.reactivex.Single

class ClaimSubmitterImpl(
    private val warrantyClaimsRepository: OrderService,
    private val getPreferredBranchIdUseCase: PreferredBranchIdProvider,
    private val getUserCurrentSelectedAccountUseCase: AccountProvider,
    private val getUserEmailUseCase: LocaleProvider,
    private val getUserFullNameUseCase: FullNameSource
) : ClaimSubmitter {
    override fun submitClaim(
        serialNumber: String,
        unitInformationModel: UnitInformationModel,
        selectedReplacements: List<RheemFailedPart>
    ): Single<OrderVerification> {
        // The account, name, provider value and branch id are evaluated here, when submitClaim
        // runs, not when the returned Single is subscribed.
        return warrantyClaimsRepository.getNewOrderVerification(
            serialNumber,
            getUserCurrentSelectedAccountUseCase(),
            unitInformationModel,
            getUserFullNameUseCase.value(),
            getUserEmailUseCase.value(),
            getPreferredBranchIdUseCase(),
            selectedReplacements
        )
    }
}
