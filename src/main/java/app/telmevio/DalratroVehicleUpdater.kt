package app.telmevio

import alnerix.DalratroVehicleUpdateRequest
import io.reactivex.rxjava3.core.Completable

/**
 * Contract for sending a vehicle update request, completing with no result value.
 */
interface DalratroVehicleUpdater {
    fun updateVehicle(dalratroVehicleUpdateRequest: DalratroVehicleUpdateRequest): Completable
}
