/*
 * Registers the use cases as lazy singletons in three groups: case mappers and case use cases, QR
 * and hosted-payment-form helpers, and Dalratro pickup logic. Each constructor argument comes from
 * get() and is resolved by type against the other modules. Adding a parameter to an implementation
 * therefore needs a matching registration elsewhere. Several contracts are served by classes with
 * unrelated names, noted at their lines.
 */
package di.usecase

import app.account.usecase.ProductLookup
import app.alnerix.BooleanProvider
import app.alnerix.BranchEligibilityChecker
import app.alnerix.BranchScorer
import app.alnerix.DalratroOrderSubmitter
import app.alnerix.DalratroOrdersProvider
import app.alnerix.DalratroProximityUseCase
import app.alnerix.TokenProvider
import app.dordavo.CaseRequestMapperImpl
import app.dordavo.CreateCaseRequestMapper
import app.dordavo.CreateCaseResponseMapper
import app.dordavo.ResponseMapperImpl
import app.dormetec.CreateCaseUseCase
import app.dormetec.CreateCaseUseCaseImpl
import app.dormetec.CreateCaseWithPhoneUseCase
import app.dormetec.CreateCaseWithPhoneUseCaseImpl
import app.dormetec.GetCaseDocumentUseCase
import app.dormetec.GetCaseDocumentUseCaseImpl
import app.dormetec.GetCaseUseCase
import app.dormetec.GetCaseUseCaseImpl
import app.dormetec.GetCasesUseCase
import app.dormetec.GetCasesUseCaseImpl
import app.dormetec.UpdateCaseUseCase
import app.dormetec.UpdateCaseUseCaseImpl
import app.dormetec.UploadImagesUseCase
import app.dormetec.UploadImagesUseCaseImpl
import app.telmevio.BranchDistanceCalculator
import app.telmevio.DalratroEligibilityChecker
import app.telmevio.DalratroOrderListUseCase
import app.telmevio.DalratroVehicleUpdater
import app.telmevio.DalratroVehicleUpdaterImpl
import app.telmevio.MinDalratroDateProvider
import app.telmevio.ProximityDalratroRepository
import app.telmevio.WithinDalratroRangeChecker
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module
import payments.FormUrlProvider
import payments.FormUrlProviderImpl
import payments.HostedFormHtmlBuilder
import payments.HostedFormHtmlBuilderImpl
import payments.HostedFormTokenProvider
import payments.HostedFormTokenProviderImpl
import payments.PaymentSummaryProvider
import payments.PaymentSummaryProviderImpl
import payments.QrCodeFormatter
import payments.QrCodeFormatterImpl
import payments.QrCodeValidator
import payments.QrCodeValidatorImpl
import payments.QrPaymentCreator
import payments.QrPaymentUpdater
import payments.QrPaymentUpdaterImpl

/**
 * The use cases of tech support cases, payments and curbside pickup.
 */
val useCaseDefinitions: Module = module {
    // The mappers take no dependencies. Koin resolves lazily, so their place before the use cases
    // does not matter.
    single<CreateCaseRequestMapper> { CaseRequestMapperImpl() }
    single<CreateCaseResponseMapper> { ResponseMapperImpl() }
    single<GetCasesUseCase> { GetCasesUseCaseImpl(get()) }
    single<GetCaseUseCase> { GetCaseUseCaseImpl(get()) }
    single<CreateCaseUseCase> { CreateCaseUseCaseImpl(get()) }
    single<UpdateCaseUseCase> { UpdateCaseUseCaseImpl(get()) }
    single<UploadImagesUseCase> { UploadImagesUseCaseImpl(get()) }
    single<GetCaseDocumentUseCase> { GetCaseDocumentUseCaseImpl(get()) }
    single<CreateCaseWithPhoneUseCase> { CreateCaseWithPhoneUseCaseImpl(get(), get(), get(), get(), get()) }

    single<QrCodeValidator> { QrCodeValidatorImpl() }
    single<QrCodeFormatter> { QrCodeFormatterImpl(get()) }
    single<PaymentSummaryProvider> { PaymentSummaryProviderImpl(get()) }
    single<QrPaymentUpdater> { QrPaymentUpdaterImpl(get()) }
    single<HostedFormTokenProvider> { HostedFormTokenProviderImpl(get(), get(), get(), get(), get()) }
    single<FormUrlProvider> { FormUrlProviderImpl(get()) }
    single<HostedFormHtmlBuilder> { HostedFormHtmlBuilderImpl(get()) }
    // ProductLookup is served by QrPaymentCreator, so code that injects ProductLookup gets that
    // class.
    single<ProductLookup> { QrPaymentCreator(get(), get()) }

    // TokenProvider is bound to MinDalratroDateProvider, which receives the Android context.
    single<TokenProvider> { MinDalratroDateProvider(androidContext()) }
    single<DalratroOrdersProvider> { DalratroOrderListUseCase(get(), get(), get(), get(), get(), get()) }
    // The implementation's simple name equals the contract's. It is therefore written fully
    // qualified with app.telmevio to tell it apart from the imported app.alnerix interface.
    single<DalratroOrderSubmitter> { app.telmevio.DalratroOrderSubmitter(get()) }
    single<DalratroVehicleUpdater> { DalratroVehicleUpdaterImpl(get()) }
    // DalratroProximityUseCase is served by ProximityDalratroRepository.
    single<DalratroProximityUseCase> { ProximityDalratroRepository(get()) }
    single<BranchScorer> { BranchDistanceCalculator(get()) }
    single<BranchEligibilityChecker> { WithinDalratroRangeChecker(get()) }
    // Injecting BooleanProvider yields DalratroEligibilityChecker, which takes two resolved
    // dependencies.
    single<BooleanProvider> { DalratroEligibilityChecker(get(), get()) }
}
