/*
 * Looks up unit information by passing the parameter map to the order service's updateSettings
 * call and returning the Single that call produces.
 */
package app.warranty.usecase

import app.claims.WarrantyUnitInformation as UnitInformationModel
import app.order.OrderService
import io.reactivex.Single

class UnitInformationLookupImpl(private val warrantyClaimsRepository: OrderService) : UnitInformationLookup {
    override fun lookupUnitInformation(parameters: Map<String, String>): Single<UnitInformationModel> {
        return warrantyClaimsRepository.updateSettings(parameters)
    }
}
