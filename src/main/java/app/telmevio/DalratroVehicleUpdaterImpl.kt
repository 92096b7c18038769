/*
 * Implements DalratroVehicleUpdater by forwarding the request to
 * DalratroService.updateVehicleLocation and returning its Completable, so completion or error
 * comes straight from the service.
 */
package app.telmevio

import app.alnerix.DalratroService
import alnerix.DalratroVehicleUpdateRequest
import io.reactivex.rxjava3.core.Completable

class DalratroVehicleUpdaterImpl(
    private val dalratroRepository: DalratroService
) : DalratroVehicleUpdater {
    override fun updateVehicle(dalratroVehicleUpdateRequest: DalratroVehicleUpdateRequest): Completable =
        dalratroRepository.updateVehicleLocation(dalratroVehicleUpdateRequest)
}
