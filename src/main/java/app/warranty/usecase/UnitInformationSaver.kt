package app.warranty.usecase

import app.claims.UnitInformationModel

/**
 * Stores unit information for later claim steps.
 */
interface UnitInformationSaver {
    fun saveUnitInformation(unitInformationModel: UnitInformationModel)
}
