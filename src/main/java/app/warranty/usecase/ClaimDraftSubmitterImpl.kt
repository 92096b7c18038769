/*
 * Submits a claim draft by forwarding the caller's serial number, unit information and selected
 * parts to the order service's getSalesOrderCreate call. It adds the current account, the full
 * name, the value from the LocaleProvider and the preferred branch id. The returned Single comes
 * from the service unchanged.
 */
package app.warranty.usecase

import app.account.usecase.AccountProvider
import app.account.usecase.FullNameSource
import app.account.usecase.LocaleProvider
import app.account.usecase.PreferredBranchIdProvider
import app.claims.AddToCartResult
import app.claims.RheemFailedPart
import app.claims.WarrantyUnitInformation as UnitInformationModel
import app.order.OrderService
import io.reactivex.Single

class ClaimDraftSubmitterImpl(
    private val warrantyClaimsRepository: OrderService,
    private val getPreferredBranchIdUseCase: PreferredBranchIdProvider,
    private val getUserCurrentSelectedAccountUseCase: AccountProvider,
    private val getUserEmailUseCase: LocaleProvider,
    private val getUserFullNameUseCase: FullNameSource
) : ClaimDraftSubmitter {
    override fun submitDraftClaim(
        serialNumber: String,
        unitInformationModel: UnitInformationModel,
        selectedReplacements: List<RheemFailedPart>
    ): Single<AddToCartResult> {
        // All four account values are evaluated here, when submitDraftClaim runs, not later when
        // the returned Single is subscribed.
        return warrantyClaimsRepository.getSalesOrderCreate(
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
