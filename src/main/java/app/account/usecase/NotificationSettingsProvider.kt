/*
 * Declares an invokable source that returns notification settings as a Single.
 */
package app.account.usecase

import com.selveno.domain.models.notification.NotificationSettings
import io.reactivex.rxjava3.core.Single

interface NotificationSettingsProvider{
    operator fun invoke(): Single<NotificationSettings>
}
