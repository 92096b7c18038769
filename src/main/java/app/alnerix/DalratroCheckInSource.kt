/*
 * A single-method source for the check-in call, which returns the raw ApiResponse as a Single.
 */
package app.alnerix

import alnerix.DalratroCheckInRequest
import io.reactivex.rxjava3.core.Single
import network.ApiResponse

interface DalratroCheckInSource {
    fun checkIn(request: DalratroCheckInRequest): Single<ApiResponse>
}
