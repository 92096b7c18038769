/*
 * Logs out by calling the session's main-thread silent logout with the area it is given.
 */
package app.account.usecase

import app.data.BaseViewModel as UserSession

class LogoutHandler(private val repository: UserSession) : LogoutAction{
    override fun logout(logoutArea: String) {
        repository.logoutSilentlyFlatOnMainThread(logoutArea)
    }
}
