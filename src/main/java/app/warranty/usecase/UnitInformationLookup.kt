/*
 * Contract for looking up unit information from a map of string parameters, answered
 * asynchronously.
 */
package app.warranty.usecase

import app.claims.WarrantyUnitInformation as UnitInformationModel
import io.reactivex.Single

interface UnitInformationLookup {
    fun lookupUnitInformation(parameters: Map<String, String>): Single<UnitInformationModel>
}
