/*
 * Loads the eligible replacement parts for a sales order number. It first reads the stored unit
 * information; if that fails, for example because the serial number is empty in
 * UnitInformationModelInteractor, no parts request is made. It then builds an order item from the
 * order number, preferred branch ID, unit serial and current account number and asks for eligible
 * parts. Fields not known here are sent as empty strings.
 */
package app.warranty.usecase

import app.account.usecase.AccountIdProvider
import app.account.usecase.PreferredBranchIdProvider
import app.claims.OrderItem
import app.claims.ReplacementPartsOrder
import io.reactivex.Single

class SalesOrderLookupInteractor(
        private val getPreferredBranchIdUseCase: PreferredBranchIdProvider,
        private val getUnitInformationModelUseCase: UnitInformationModelUseCase,
        private val getUserCurrentSelectedAccountNumberUseCase: AccountIdProvider,
        private val getEligiblePartsUseCase: EligiblePartsUseCase
) : SalesOrderLookupUseCase {

    override fun loadSalesOrder(salesOrderNumber: String): Single<ReplacementPartsOrder> {
        // The branch ID and account number are read inside flatMap, after the unit information
        // arrives. A null account number becomes an empty customer ID.
        return getUnitInformationModelUseCase.invoke()
                .flatMap { unitInformationModel ->
                    getEligiblePartsUseCase
                            .getEligibleParts(
                                    OrderItem(
                                            poNumber = "",
                                            orderId = salesOrderNumber,
                                            jobName = "",
                                            branchId = getPreferredBranchIdUseCase.invoke(),
                                            unitSerial = unitInformationModel.serialNumber,
                                            orderDate = "",
                                            customerId = getUserCurrentSelectedAccountNumberUseCase.invoke() ?: ""
                            )
                    )
                }
    }
}
