package app.account.usecase

import io.reactivex.rxjava3.core.Completable

/**
 * Combines a synchronous logout with a Completable step.
 */
interface LogoutWithCompletable {
    fun logout(logoutArea: String)

    /** The same logout under the names other callers use (AccountSelector, WebViewFragment's JS bridge). */
    fun log(logoutArea: String) = logout(logoutArea)
    fun execute(logoutArea: String) = logout(logoutArea)
    operator fun invoke(): Completable
}
