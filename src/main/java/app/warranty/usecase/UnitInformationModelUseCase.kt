/*
 * Contract for reading the stored unit information as a Single.
 */
package app.warranty.usecase

import app.claims.WarrantyUnitInformation
import io.reactivex.Single

interface UnitInformationModelUseCase {
    operator fun invoke(): Single<WarrantyUnitInformation>
}
