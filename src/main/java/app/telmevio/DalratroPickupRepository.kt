/*
 * Implements DalratroSessionController as a thin pass-through. Check-in, session save and clear,
 * and notification updates each go to the same-named DalratroService method with unchanged
 * arguments. The class holds no state of its own, so any required order between saveSession and
 * clearSession is left to the service and its callers.
 */
package app.telmevio

import android.content.Context
import network.ApiResponse
import app.alnerix.DalratroService
import app.alnerix.DalratroSessionController
import alnerix.DalratroCheckInRequest
import com.selveno.domain.models.notification.NotificationSettings
import io.reactivex.rxjava3.core.Single

class DalratroPickupRepository(
    private val dalratroPickupRepository: DalratroService
) : DalratroSessionController {
    override fun checkIn(dalratroCheckInRequest: DalratroCheckInRequest): Single<ApiResponse> {
        return dalratroPickupRepository.checkIn(dalratroCheckInRequest)
    }

    override fun saveSession(context: Context, sessionToken: String) {
        dalratroPickupRepository.saveSession(context, sessionToken)
    }

    override fun updateNotifications(notificationSettings: NotificationSettings) {
        dalratroPickupRepository.updateNotifications(notificationSettings)
    }

    override fun clearSession(context: Context, vehicleType: String) {
        dalratroPickupRepository.clearSession(context, vehicleType)
    }
}
