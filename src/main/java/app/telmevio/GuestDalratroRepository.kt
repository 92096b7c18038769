/*
 * Implements DalratroSession for guest use. Status lookups and credential storage go straight to
 * DalratroService, while the session token is built locally from the user id instead of being
 * fetched.
 */
package app.telmevio

import android.content.Context
import app.account.usecase.UserIdProvider
import app.alnerix.DalratroService
import app.alnerix.DalratroSession
import alnerix.DalratroStatus
import alnerix.DalratroStatusRequest
import io.reactivex.rxjava3.core.Single

class GuestDalratroRepository(
    private val dalratroPickupRepository: DalratroService,
    private val getUserIdUseCase: UserIdProvider
) : DalratroSession {

    override fun fetchStatus(dalratroStatusRequest: DalratroStatusRequest): Single<DalratroStatus> {
        return dalratroPickupRepository.fetchStatus(dalratroStatusRequest)
    }

    override fun storeCredentials(context: Context, vehicleType: String) {
        dalratroPickupRepository.storeCredentials(context, vehicleType)
    }

    /**
     * No stored token is read: a user id of 42 yields "Guest: 42" on every call.
     */
    override fun getSessionToken(): String {
        return "Guest: ${getUserIdUseCase.value()}"
    }
}
