/*
 * Logs the user out silently, either on a background thread for a given area or as a Completable
 * with a fixed area label.
 */
package app.account.usecase

import app.data.BaseViewModel as UserSession
import io.reactivex.rxjava3.core.Completable

class UserLogoutUseCase(private val userRepository: UserSession) : LogoutWithCompletable{
    override fun logout(logoutArea: String) {
        userRepository.logoutSilentlyFlatOnBackgroundThread(logoutArea)
    }

    override fun invoke(): Completable {
        // The Completable form always passes this fixed label and ignores any caller-chosen area.
        return userRepository.logoutSilently("USER LOG OUT.")
    }
}
