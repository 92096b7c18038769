/*
 * Validates a warranty claim through the order service's credit memo validate call and returns the
 * order verification. It gathers the same account, name and email values as
 * ClaimCreationInteractor and passes them in the same order with the serial number, unit
 * information, claim type and failed parts.
 */
package app.warranty.usecase

import app.account.usecase.AccountProvider
import app.account.usecase.FullNameSource
import app.account.usecase.LocaleProvider
import app.claims.OrderVerification
import app.claims.ReplacementPart
import app.claims.WarrantyUnitInformation
import app.order.OrderService
import io.reactivex.Single

class ClaimSubmissionInteractor(
        private val warrantyClaimsRepository: OrderService,
        private val getUserCurrentSelectedAccountUseCase: AccountProvider,
        private val getUserEmailUseCase: LocaleProvider,
        private val getUserFullNameUseCase: FullNameSource
) : ClaimSubmissionUseCase {

    override fun submitWarrantyClaim(
            serialNumber: String,
            claimType: Int,
            unitInformationModel: WarrantyUnitInformation,
            selectedFailedParts: List<ReplacementPart>
    ): Single<OrderVerification> {
        // The account, name and email values are read when submitWarrantyClaim runs, not at
        // subscription.
        return warrantyClaimsRepository.getCreditMemoValidate(
                serialNumber,
                getUserCurrentSelectedAccountUseCase.invoke(),
                unitInformationModel,
                getUserFullNameUseCase.value(),
                getUserEmailUseCase.value(),
                claimType,
                selectedFailedParts)
    }
}
