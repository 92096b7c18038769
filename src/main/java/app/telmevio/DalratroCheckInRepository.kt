/*
 * Implements DalratroCheckInSource by passing the check-in request unchanged to DalratroService
 * and returning its Single<ApiResponse> with no mapping or scheduling added.
 */
package app.telmevio

import network.ApiResponse
import app.alnerix.DalratroCheckInSource
import app.alnerix.DalratroService
import alnerix.DalratroCheckInRequest
import io.reactivex.rxjava3.core.Single

class DalratroCheckInRepository(
    private val dalratroRepository: DalratroService
) : DalratroCheckInSource {
    override fun checkIn(dalratroCheckInRequest: DalratroCheckInRequest): Single<ApiResponse> =
        dalratroRepository.checkIn(dalratroCheckInRequest)
}
