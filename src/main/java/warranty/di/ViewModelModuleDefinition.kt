/*
 * Registers the warranty screens' view models with a Koin module so they can be resolved by type.
 * The object is itself a function of Module, so the module builder calls invoke, which hands the
 * module to defineModule. There each factory pulls its use cases and schedulers from the container
 * with get. Five classes are declared as view models, which Koin's Android view model support
 * creates and scopes. FilterDialogViewModel is declared as a single, so one instance is shared by
 * every consumer of the container. Nothing is built until a screen asks for it.
 */
package warranty.di

import android.content.Context
import app.account.usecase.AccountNumberListProvider
import app.account.usecase.BranchLocatorUseCase
import app.account.usecase.CurrentAccountNumberProvider
import app.account.usecase.ECommerceStatus
import app.account.usecase.IsUserAuthenticatedUseCase
import app.account.usecase.UserTypeProvider
import app.warranty.usecase.AccountMatchUseCase
import app.warranty.usecase.BillOfMaterialsProvider
import app.warranty.usecase.BillOfMaterialsSaver
import app.warranty.usecase.ClaimCreationUseCase
import app.warranty.usecase.ClaimDraftResetUseCase
import app.warranty.usecase.ClaimDraftSubmitter
import app.warranty.usecase.ClaimExistenceChecker
import app.warranty.usecase.ClaimFetchUseCase
import app.warranty.usecase.ClaimFilterProvider
import app.warranty.usecase.ClaimFilterSetter
import app.warranty.usecase.ClaimListProvider
import app.warranty.usecase.ClaimSubmissionUseCase
import app.warranty.usecase.ClaimSubmitter
import app.warranty.usecase.ClaimSummaryUseCase
import app.warranty.usecase.EligiblePartsUseCase
import app.warranty.usecase.FlagSetter
import app.warranty.usecase.GetBillOfMaterialsRemoteUseCase
import app.warranty.usecase.ItemLookup
import app.warranty.usecase.RefreshAction
import app.warranty.usecase.SalesOrderLookupUseCase
import app.warranty.usecase.SalesOrderReplacementPartsLoader
import app.warranty.usecase.SalesOrderReplacementPartsSaver
import app.warranty.usecase.SalesOrderSearcher
import app.warranty.usecase.SelectedPartsClearUseCase
import app.warranty.usecase.SelectedReplacementItemsUseCase
import app.warranty.usecase.UnitInformationModelUseCase
import app.warranty.usecase.UnitInformationSaver
import app.warranty2.FailedPartsViewModel
import app.warranty2.ReplacementPartsViewModel
import app.warranty2.SalesOrderWarrantyViewModel
import com.dallaria.presentation.viewModels.ClaimInformationViewModel
import com.dallaria.presentation.viewModels.ClaimsDashboardViewModel
import com.dallaria.presentation.viewModels.FilterDialogViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named

/**
 * Implementing the function type lets this object be passed directly where a module declaration
 * lambda is expected, as ViewModelModules.kt does.
 */
object ViewModelModuleDefinition : (Module) -> Unit {

    /**
     * Entry point used by the Koin module builder; it only forwards the module to defineModule.
     */
    override fun invoke(module: Module) {
        defineModule(module)
    }

    private fun defineModule(module: Module) {

        // The destructured Boolean is the first injection parameter, so callers must supply it
        // when resolving this view model, for example with parametersOf(true) when coming from the
        // warranty details page; resolving without it fails. The two schedulers are looked up by
        // qualifier name, so these strings must match the names they were registered under
        // exactly.
        module.viewModel { (isFromWarrantyDetailsPage: Boolean) ->
            SalesOrderWarrantyViewModel(
                fromRheemWarranty = isFromWarrantyDetailsPage,
                getSelectedBillOfMaterialsUseCase = get<BillOfMaterialsProvider>(),
                getSelectedSalesOrderItemsUseCase = get<SelectedReplacementItemsUseCase>(),
                resetSelectedBillMaterialsUseCase = get<ClaimDraftResetUseCase>(),
                resetSelectedSalesOrderItemsUseCase = get<SelectedPartsClearUseCase>(),
                getUnitInformationModelUseCase = get<UnitInformationModelUseCase>(),
                saveUnitInformationModelUseCase = get<UnitInformationSaver>(),
                getCreditMemoValidateUseCase = get<ClaimSubmissionUseCase>(),
                getCreditMemoPrepareUseCase = get<ClaimCreationUseCase>(),
                getNewOrderVerificationUseCase = get<ClaimSubmitter>(),
                getUserTypeUseCase = get<UserTypeProvider>(),
                saveIsFromRheemWarrantyUseCase = get<FlagSetter>(),
                getCreateSalesOrderCreateUseCase = get<ClaimDraftSubmitter>(),
                isUserAccountAllowedToEnterPoNumber = get<AccountMatchUseCase>(),
                ioScheduler = get(named("IO Thread RXJ2")),
                mainScheduler = get(named("Main Thread RXJ2")),
            )
        }

        // This view model is built fresh for each view model owner, and its Context is resolved
        // from the container by type rather than through androidContext().
        module.viewModel {
            FailedPartsViewModel(
                context = get<Context>(),
                getBillOfMaterialsRemoteUseCase = get<GetBillOfMaterialsRemoteUseCase>(),
                saveSelectedBillOfMaterialsUseCase = get<BillOfMaterialsSaver>(),
                getUnitInformationModelUseCase = get<UnitInformationModelUseCase>(),
                ioScheduler = get(named("IO Thread RXJ2")),
                mainScheduler = get(named("Main Thread RXJ2")),
            )
        }

        module.viewModel {
            ClaimsDashboardViewModel(
                getClaimsDashboardUseCase = get<ClaimFetchUseCase>(),
                isUserAuthenticatedUseCase = get<IsUserAuthenticatedUseCase>(),
                isUserAWebOnlyCustomerUseCase = get<ECommerceStatus>(),
                getAccountNumberListUseCase = get<AccountNumberListProvider>(),
            )
        }

        // This is declared with single rather than viewModel, so one instance lives for the whole
        // container and is not created or cleared with any screen's view model lifecycle. Every
        // screen that injects it receives the same object. It captures the context from
        // androidContext(), which requires Koin to have been started with an Android context.
        module.single {
            FilterDialogViewModel(
                context = androidContext(),
                getFilterValuesUseCase = get<ClaimSummaryUseCase>(),
                getAccountNumberListUseCase = get<AccountNumberListProvider>(),
                getBranchesUseCase = get<BranchLocatorUseCase>(),
                getClaimFilterUseCase = get<ClaimFilterProvider>(),
                saveClaimFilterUseCase = get<ClaimFilterSetter>(),
                clearClaimFiltersUseCase = get<RefreshAction>(),
                getUserCurrentAccountNumberUseCase = get<CurrentAccountNumberProvider>(),
            )
        }

        // This view model takes only the two lookups; no injection parameters or schedulers are
        // needed.
        module.viewModel {
            ClaimInformationViewModel(
                getClaimDetailsUseCase = get<ItemLookup>(),
                cancelClaimUseCase = get<ClaimExistenceChecker>(),
            )
        }

        // It shares several use case types with the other view models, such as
        // UnitInformationModelUseCase and SelectedPartsClearUseCase. Each get returns whatever
        // instance those types' own definitions provide, whether shared or new.
        module.viewModel {
            ReplacementPartsViewModel(
                context = get<Context>(),
                getSearchOrderCriteriaUseCase = get<ClaimListProvider>(),
                getSalesOrderUseCase = get<SalesOrderSearcher>(),
                getEligiblePartsUseCase = get<EligiblePartsUseCase>(),
                getUnitInformationModelUseCase = get<UnitInformationModelUseCase>(),
                saveSelectedSalesOrderItemsUseCase = get<SalesOrderReplacementPartsSaver>(),
                getEligiblePartsFromSalesOrderNumberSearchUseCase = get<SalesOrderLookupUseCase>(),
                getClaimReplacementPartUseCase = get<SalesOrderReplacementPartsLoader>(),
                resetSelectedSalesOrderItemsUseCase = get<SelectedPartsClearUseCase>(),
                saveUnitInformationModelUseCase = get<UnitInformationSaver>(),
                getBillOfMaterialsRemoteUseCase = get<GetBillOfMaterialsRemoteUseCase>(),
            )
        }
    }

}
