/*
 * Loads a bill of materials for the current unit in two chained steps. It first gets the unit
 * information model, then searches the order service with that unit's serial number, the selected
 * account, the preferred branch and the vendor. Because of the flatMap, the search runs only after
 * the unit information succeeds; if that step fails, the error is passed on and no search happens.
 */
package app.warranty.usecase

import app.account.usecase.AccountIdProvider
import app.account.usecase.PreferredBranchIdProvider
import app.claims.BillOfMaterials
import app.claims.WarrantyUnitInformation as UnitInformationModel
import app.order.OrderService
import app.util.SearchHelper
import io.reactivex.Single

class BillOfMaterialsLoader(
    private val warrantyClaimsRepository: OrderService,
    private val getUserCurrentSelectedAccountNumberUseCase: AccountIdProvider,
    private val getPreferredBranchIdUseCase: PreferredBranchIdProvider,
    private val getUnitInformationModelUseCase: UnitInformationModelUseCase,
    private val vendor: String = SearchHelper.getBrandName()
) : GetBillOfMaterialsRemoteUseCase {
    private fun loadBillOfMaterialsFor(
        showOnlyEcomProducts: Boolean,
        unitInformationModel: UnitInformationModel
    ): Single<BillOfMaterials> {

        return warrantyClaimsRepository
            .searchItems(
                unitInformationModel.serialNumber,
                getUserCurrentSelectedAccountNumberUseCase(),
                getPreferredBranchIdUseCase(),
                vendor,
                showOnlyEcomProducts
            )

    }

    override fun loadBillOfMaterials(showOnlyEcomProducts: Boolean): Single<BillOfMaterials> {
        return getUnitInformationModelUseCase().flatMap { loadBillOfMaterialsFor(showOnlyEcomProducts, it) }
    }
}
