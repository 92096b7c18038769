package app.alnerix

import android.content.Context
import com.selveno.domain.models.notification.NotificationSettings
import alnerix.DalratroCheckInRequest
import io.reactivex.rxjava3.core.Single
import network.ApiResponse

interface DalratroSessionController {
    /**
     * Session lifecycle keyed by a dalratro string plus an Android Context.
     */
    fun saveSession(context: Context, dalratro: String)
    fun clearSession(context: Context, dalratro: String)
    /**
     * Takes notification settings despite the parameter being named dalratro.
     */
    fun updateNotifications(dalratro: NotificationSettings)
    /**
     * Same check-in shape as DalratroCheckInSource.
     */
    fun checkIn(request: DalratroCheckInRequest): Single<ApiResponse>
}
