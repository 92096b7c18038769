package app.warranty.usecase

import app.claims.UnitInformationModel
import oj.q_2

/**
 * Looks up unit information from a map of string parameters.
 */
interface UnitInformationLookup {
    fun lookupUnitInformation(parameters: Map<String, String>): q_2<UnitInformationModel>
}
