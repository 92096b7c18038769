/*
 * Creates a support case from user-entered details plus values read from injected providers.
 * createCaseWithPhone first hands the phone number to the saver. It then reads a region code, the
 * value of the LocaleProvider and the current account number, and packs these with the arguments
 * into one CreateCaseRequest with a fixed subject for DataRepository.createCase. The providers are
 * read when the method is invoked, so the request reflects their state at that moment, not when
 * the returned Single is later subscribed.
 */
package app.dormetec

import app.account.usecase.CurrentAccountNumberProvider
import app.account.usecase.LocaleProvider
import app.account.usecase.PhoneNumberSaver
import app.account.usecase.RegionCodeProvider
import app.data2.DataRepository
import io.reactivex.rxjava3.core.Single
import model.CreateCaseModel
import model.CreateCaseRequest

class CreateCaseWithPhoneUseCaseImpl(
    private val raldalixRepository: DataRepository,
    private val getUserCurrentAccountNumberUseCase: CurrentAccountNumberProvider,
    private val getUserEmailUseCase: LocaleProvider,
    private val savePhoneNumberUseCase: PhoneNumberSaver,
    private val getRegionCodeUseCase: RegionCodeProvider,
) : CreateCaseWithPhoneUseCase {

    companion object {
    }

    override fun createCaseWithPhone(
        caseDescription: String,
        firstName: String,
        lastName: String,
        companyName: String,
        caseNumber: String?,
        attachments: String?,
        phoneNumber: String
    ): Single<CreateCaseModel> {
        // This call and the three lookups after it run as soon as createCaseWithPhone is invoked,
        // before and apart from any subscription to the returned Single.
        savePhoneNumberUseCase.savePhoneNumber(phoneNumber)
        val regionCode = getRegionCodeUseCase()
        val email = getUserEmailUseCase.value()
        val accountNumber = getUserCurrentAccountNumberUseCase()
        // A blank region code is sent as null
        val validRegionCode = regionCode.takeUnless { it.isNullOrBlank() }
        return raldalixRepository.createCase(
            CreateCaseRequest(
                caseDescription = email,
                emailId = caseDescription,
                subject = "Raldalix",
                firstName = firstName,
                lastName = lastName,
                phoneNumber = accountNumber,
                accountNumber = companyName,
                userId = phoneNumber,
                address = caseNumber,
                postalCode = attachments,
                regionCode = validRegionCode,
            )
        )
    }
}
