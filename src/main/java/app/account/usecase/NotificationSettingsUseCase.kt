/*
 * Wraps the session's notification settings in a Single and reports null settings as an error.
 */
package app.account.usecase

import app.data.BaseViewModel as UserSession
import com.selveno.domain.models.notification.NotificationSettings
import io.reactivex.rxjava3.core.Single

class NotificationSettingsUseCase(private val userRepository: UserSession) :
    NotificationSettingsProvider{
    override fun invoke(): Single<NotificationSettings> {
        // The settings are read when invoke() runs, so the Single carries that snapshot rather
        // than reading again when subscribed to.
        val settings = userRepository.getNotificationSettings()
        return settings?.let { Single.just(it) }
            ?: Single.error(Throwable("User Notification settings are null"))
    }
}
