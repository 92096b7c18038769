/*
 * Implements DalratroProximityUseCase by forwarding each proximity request to
 * DalratroService.submitProximity. The returned Completable carries the service's completion or
 * error unchanged.
 */
package app.telmevio

import app.alnerix.DalratroProximityUseCase
import app.alnerix.DalratroService
import alnerix.DalratroProximityRequest
import io.reactivex.rxjava3.core.Completable

class ProximityDalratroRepository(
    private val dalratroRepository: DalratroService
) : DalratroProximityUseCase {
    override fun reportProximity(dalratroProximityRequest: DalratroProximityRequest): Completable =
        dalratroRepository.submitProximity(dalratroProximityRequest)
}
