/*
 * Contract for storing a unit information model; it returns nothing.
 */
package app.warranty.usecase

import app.claims.WarrantyUnitInformation as UnitInformationModel

interface UnitInformationSaver {
    fun saveUnitInformation(unitInformationModel: UnitInformationModel)
}
