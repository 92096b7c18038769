/*
 * Stores the unit information model by passing it to the order service's setSettings call,
 * returning nothing to the caller.
 */
package app.warranty.usecase

import android.content.Context
import app.claims.WarrantyUnitInformation as UnitInformationModel
import app.order.OrderService

class UnitInformationSaverImpl(context: Context, private val warrantyClaimsRepository: OrderService) : UnitInformationSaver {
    override fun saveUnitInformation(unitInformationModel: UnitInformationModel) {
        warrantyClaimsRepository.setSettings(unitInformationModel)
    }
}
