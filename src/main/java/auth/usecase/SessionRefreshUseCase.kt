package auth.usecase

import app.account.usecase.SubscriptionCompletable
import app.data.BaseViewModel
import io.reactivex.rxjava3.core.Completable

internal class SessionRefreshUseCase(
    private val authenticationRepository: BaseViewModel
) : SubscriptionCompletable {
    /**
     * Returns the repository's subscription Completable as is; nothing is subscribed here.
     */
    override fun invoke(): Completable {
        return authenticationRepository.subscription
    }
}
