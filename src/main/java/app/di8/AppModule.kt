/*
 * Registers the warranty feature's use cases and helpers with Koin so that callers can ask for an
 * interface and receive one shared implementation. Every entry is a `single`, so Koin builds each
 * instance once, on first request, and hands the same object to every later request in that
 * container. Each `get()` fills one constructor argument from whatever the container has bound for
 * that parameter's type. That type is inferred from the implementation's constructor. A type with
 * no binding in any loaded module makes Koin throw when the instance is first built, not when the
 * module loads.
 */
package app.di8

import app.warranty.usecase.AccountMatchInteractor
import app.warranty.usecase.AccountMatchUseCase
import app.warranty.usecase.BillOfMaterialsLoader
import app.warranty.usecase.BillOfMaterialsProvider
import app.warranty.usecase.BillOfMaterialsProviderImpl
import app.warranty.usecase.BillOfMaterialsSaver
import app.warranty.usecase.BillOfMaterialsSaverImpl
import app.warranty.usecase.ClaimCreationInteractor
import app.warranty.usecase.ClaimCreationUseCase
import app.warranty.usecase.ClaimDraftResetInteractor
import app.warranty.usecase.ClaimDraftResetUseCase
import app.warranty.usecase.ClaimDraftSubmitter
import app.warranty.usecase.ClaimDraftSubmitterImpl
import app.warranty.usecase.ClaimExistenceChecker
import app.warranty.usecase.ClaimExistenceCheckerImpl
import app.warranty.usecase.ClaimFetchInteractor
import app.warranty.usecase.ClaimFetchUseCase
import app.warranty.usecase.ClaimFilterProvider
import app.warranty.usecase.ClaimFilterProviderImpl
import app.warranty.usecase.ClaimFilterSetter
import app.warranty.usecase.ClaimFilterSetterImpl
import app.warranty.usecase.ClaimListProvider
import app.warranty.usecase.ClaimListProviderImpl
import app.warranty.usecase.ClaimPartsInteractor
import app.warranty.usecase.ClaimSubmissionInteractor
import app.warranty.usecase.ClaimSubmissionUseCase
import app.warranty.usecase.ClaimSubmitter
import app.warranty.usecase.ClaimSubmitterImpl
import app.warranty.usecase.ClaimSummaryUseCase
import app.warranty.usecase.EligiblePartsInteractor
import app.warranty.usecase.EligiblePartsUseCase
import app.warranty.usecase.FlagSetter
import app.warranty.usecase.FlagSetterImpl
import app.warranty.usecase.GetBillOfMaterialsRemoteUseCase
import app.warranty.usecase.ItemLookup
import app.warranty.usecase.ItemLookupImpl
import app.warranty.usecase.RefreshAction
import app.warranty.usecase.RefreshActionImpl
import app.warranty.usecase.SalesOrderLookupInteractor
import app.warranty.usecase.SalesOrderLookupUseCase
import app.warranty.usecase.SalesOrderReplacementPartsLoader
import app.warranty.usecase.SalesOrderReplacementPartsSaver
import app.warranty.usecase.SalesOrderReplacementPartsSaverImpl
import app.warranty.usecase.SalesOrderSearcher
import app.warranty.usecase.SalesOrderSearcherImpl
import app.warranty.usecase.SelectedPartsClearInteractor
import app.warranty.usecase.SelectedPartsClearUseCase
import app.warranty.usecase.SelectedReplacementItemsInteractor
import app.warranty.usecase.SelectedReplacementItemsUseCase
import app.warranty.usecase.UnitInformationLookup
import app.warranty.usecase.UnitInformationLookupImpl
import app.warranty.usecase.UnitInformationModelInteractor
import app.warranty.usecase.UnitInformationModelUseCase
import app.warranty.usecase.UnitInformationSaver
import app.warranty.usecase.UnitInformationSaverImpl
import app.warranty.usecase.VendorIdsProvider
import app.warranty.usecase.VendorIdsProviderImpl
import app.warranty.usecase.WarrantyClaimsProvider
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Kept private so the only way out is `getModule()`, which always returns this one instance rather
 * than a new module per call.
 */
private val module = module {
    // Binding to the interface type means a request for `ClaimFetchInteractor` by its class name
    // finds nothing; callers must ask for `ClaimFetchUseCase`.
    single<ClaimFetchUseCase> { ClaimFetchInteractor(get()) }
    single<GetBillOfMaterialsRemoteUseCase> {
        // The four `get()` calls are resolved by parameter type, not by position, so reordering
        // the constructor's parameters needs no change here unless their count changes.
        BillOfMaterialsLoader(
            get(),
            get(),
            get(),
            get(),
        )
    }
    // A request for `ClaimSummaryUseCase` yields a `WarrantyClaimsProvider`; the implementation's
    // name does not follow the `Interactor`/`Impl` pattern used by the other entries.
    single<ClaimSummaryUseCase> { WarrantyClaimsProvider(get()) }
    single<ClaimFilterProvider> { ClaimFilterProviderImpl(get()) }
    single<ClaimFilterSetter> { ClaimFilterSetterImpl(get()) }
    single<ItemLookup> { ItemLookupImpl(get()) }
    single<ClaimListProvider> { ClaimListProviderImpl(get()) }
    single<BillOfMaterialsProvider> { BillOfMaterialsProviderImpl(get()) }
    single<BillOfMaterialsSaver> { BillOfMaterialsSaverImpl(get()) }
    single<SalesOrderSearcher> { SalesOrderSearcherImpl(get()) }
    single<SelectedReplacementItemsUseCase> { SelectedReplacementItemsInteractor(get()) }
    single<SalesOrderReplacementPartsSaver> { SalesOrderReplacementPartsSaverImpl(get()) }
    single<SelectedPartsClearUseCase> { SelectedPartsClearInteractor(get()) }
    single<ClaimDraftResetUseCase> { ClaimDraftResetInteractor(get()) }
    // Needs two dependencies, both of which must already be bound somewhere in the container.
    single<UnitInformationSaver> { UnitInformationSaverImpl(get(), get()) }
    single<UnitInformationModelUseCase> { UnitInformationModelInteractor(get()) }
    // Declaration order among these entries does not matter, because Koin resolves dependencies
    // only when an instance is first requested.
    single<ClaimSubmissionUseCase> {
        ClaimSubmissionInteractor(
            get(),
            get(),
            get(),
            get(),
        )
    }
    single<ClaimCreationUseCase> {
        ClaimCreationInteractor(
            get(),
            get(),
            get(),
            get(),
        )
    }
    // Takes five dependencies, which is the most of any entry here along with
    // `ClaimDraftSubmitterImpl` below.
    single<ClaimSubmitter> {
        ClaimSubmitterImpl(
            get(),
            get(),
            get(),
            get(),
            get(),
        )
    }
    single<ClaimDraftSubmitter> {
        ClaimDraftSubmitterImpl(
            get(),
            get(),
            get(),
            get(),
            get(),
        )
    }
    single<EligiblePartsUseCase> { EligiblePartsInteractor(get()) }
    // This call has no trailing comma after the last `get()`, unlike the other multi-line entries;
    // this has no effect on behaviour.
    single<SalesOrderLookupUseCase> {
        SalesOrderLookupInteractor(
            get(),
            get(),
            get(),
            get()
        )
    }
    single<ClaimExistenceChecker> { ClaimExistenceCheckerImpl(get()) }
    single<RefreshAction> { RefreshActionImpl(get()) }
    single<FlagSetter> { FlagSetterImpl(get()) }
    // A request for `SalesOrderReplacementPartsLoader` is answered with a `ClaimPartsInteractor`,
    // so changes to that class affect every consumer of the loader.
    single<SalesOrderReplacementPartsLoader> {
        ClaimPartsInteractor(
            get(),
            get(),
            get(),
            get(),
        )
    }
    single<VendorIdsProvider> { VendorIdsProviderImpl(get()) }
    single<AccountMatchUseCase> {
        AccountMatchInteractor(
            get(),
            get(),
        )
    }
    single<UnitInformationLookup> { UnitInformationLookupImpl(get()) }
}

/**
 * Returns the same `Module` object on every call; pass it to Koin's module loading at startup
 * before any of these types is requested.
 */
fun getModule(): Module {
    return module
}
