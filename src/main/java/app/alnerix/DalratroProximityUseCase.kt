package app.alnerix

import alnerix.DalratroProximityRequest
import io.reactivex.rxjava3.core.Completable

/**
 * Submits a dalratro proximity request.
 */
fun interface DalratroProximityUseCase {
    /**
     * Completes with no value or signals an error.
     */
    fun reportProximity(request: DalratroProximityRequest): Completable
}
