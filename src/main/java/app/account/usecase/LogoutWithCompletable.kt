package app.account.usecase

import io.reactivex.rxjava3.core.Completable

/**
 * Combines a synchronous logout with a Completable step.
 */
interface LogoutWithCompletable {
    fun logout(logoutArea: String)
    operator fun invoke(): Completable
}
