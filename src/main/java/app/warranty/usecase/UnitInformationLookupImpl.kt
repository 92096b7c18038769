package app.warranty.usecase

import app.claims.UnitInformationModel
import app.order.OrderService
import oj.q_2

/**
 * Passes the parameter map to updateSettings unchanged and returns the unit information it yields.
 */
class UnitInformationLookupImpl(private val warrantyClaimsRepository: OrderService) : UnitInformationLookup {
    override fun lookupUnitInformation(parameters: Map<String, String>): q_2<UnitInformationModel> {
        return warrantyClaimsRepository.updateSettings(parameters)
    }
}
