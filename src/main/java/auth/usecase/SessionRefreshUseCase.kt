/*
 * Exposes the session state's token Completable as a SubscriptionCompletable; each invoke calls
 * getTokenCompletable again rather than keeping one.
 */
package auth.usecase

import app.account.usecase.SubscriptionCompletable
import auth.session.SessionState
import io.reactivex.rxjava3.core.Completable

internal class SessionRefreshUseCase(
    private val authenticationRepository: SessionState
) : SubscriptionCompletable {
    override fun invoke(): Completable {
        return authenticationRepository.getTokenCompletable()
    }
}
