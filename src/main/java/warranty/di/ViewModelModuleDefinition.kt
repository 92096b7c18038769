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
import app.warranty2.BillOfMaterialsViewModel
import app.warranty2.ReplacementPartsViewModel
import app.warranty2.SalesOrderWarrantyViewModel
import com.dallaria.presentation.viewModels.ClaimInformationViewModel
import com.dallaria.presentation.viewModels.ClaimsDashboardViewModel
import com.dallaria.presentation.viewModels.FilterDialogViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named

/**
 * Implements the Koin module declaration function type so it can be passed straight to module();
 * all registrations happen when Koin builds the module.
 */
object ViewModelModuleDefinition : (Module) -> Unit {

    /**
     * Forwards to defineModule, which gives the module parameter a readable name.
     */
    override fun invoke(p1: Module) {
        defineModule(p1)
    }

    private fun defineModule(module: Module) {

        // The caller must pass isFromWarrantyDetailsPage as a parameter when resolving this view
        // model; a missing or non-Boolean parameter fails at resolution.
        module.viewModel { (isFromWarrantyDetailsPage: Boolean) ->
            SalesOrderWarrantyViewModel(
                isFromWarrantyDetailsPage = isFromWarrantyDetailsPage,
                billOfMaterialsProvider = get<BillOfMaterialsProvider>(),
                selectedReplacementItemsUseCase = get<SelectedReplacementItemsUseCase>(),
                resetDraftUseCase = get<ClaimDraftResetUseCase>(),
                clearLocalUseCase = get<SelectedPartsClearUseCase>(),
                unitInformationModelUseCase = get<UnitInformationModelUseCase>(),
                unitInformationSaver = get<UnitInformationSaver>(),
                claimSubmissionUseCase = get<ClaimSubmissionUseCase>(),
                claimCreationUseCase = get<ClaimCreationUseCase>(),
                claimSubmitter = get<ClaimSubmitter>(),
                userTypeProvider = get<UserTypeProvider>(),
                flagSetter = get<FlagSetter>(),
                draftSubmitter = get<ClaimDraftSubmitter>(),
                accountMatchUseCase = get<AccountMatchUseCase>(),
                ioScheduler = get(named("IO Thread RXJ2")),
                mainScheduler = get(named("Main Thread RXJ2")),
            )
        }

        module.viewModel {
            BillOfMaterialsViewModel(
                context = get<Context>(),
                getBillOfMaterialsUseCaseRemote = get<GetBillOfMaterialsRemoteUseCase>(),
                getBillOfMaterialsUseCaseLocal = get<BillOfMaterialsSaver>(),
                unitInformationModelUseCase = get<UnitInformationModelUseCase>(),
                ioScheduler = get(named("IO Thread RXJ2")),
                mainScheduler = get(named("Main Thread RXJ2")),
            )
        }

        module.viewModel {
            ClaimsDashboardViewModel(
                claimFetchUseCase = get<ClaimFetchUseCase>(),
                isUserAuthenticatedUseCase = get<IsUserAuthenticatedUseCase>(),
                eCommerceStatus = get<ECommerceStatus>(),
                accountNumberListProvider = get<AccountNumberListProvider>(),
            )
        }

        // Registered with single, not viewModel, so one FilterDialogViewModel instance is shared
        // for the whole Koin scope and is not cleared with any screen's lifecycle.
        module.single {
            FilterDialogViewModel(
                contextProvider = sm.b_2.b(this),
                claimSummaryUseCase = get<ClaimSummaryUseCase>(),
                accountNumberListProvider = get<AccountNumberListProvider>(),
                branchLocatorUseCase = get<BranchLocatorUseCase>(),
                claimFilterProvider = get<ClaimFilterProvider>(),
                claimFilterSetter = get<ClaimFilterSetter>(),
                refreshAction = get<RefreshAction>(),
                currentAccountNumberProvider = get<CurrentAccountNumberProvider>(),
            )
        }

        module.viewModel {
            ClaimInformationViewModel(
                itemLookup = get<ItemLookup>(),
                claimExistenceChecker = get<ClaimExistenceChecker>(),
            )
        }

        module.viewModel {
            ReplacementPartsViewModel(
                context = get<Context>(),
                claimFetchUseCase = get<ClaimListProvider>(),
                localClaimsLookup = get<SalesOrderSearcher>(),
                eligibleReplacementItemsUseCase = get<EligiblePartsUseCase>(),
                unitInformationModelUseCase = get<UnitInformationModelUseCase>(),
                saveClaimItemsToAppLocalUseCase = get<SalesOrderReplacementPartsSaver>(),
                salesOrderLookupUseCase = get<SalesOrderLookupUseCase>(),
                warrantyItemFetchUseCase = get<SalesOrderReplacementPartsLoader>(),
                clearLocalUseCase = get<SelectedPartsClearUseCase>(),
                unitInformationSaver = get<UnitInformationSaver>(),
                getBillOfMaterialsUseCaseRemote = get<GetBillOfMaterialsRemoteUseCase>(),
            )
        }
    }

}
