/*
 * Wraps the session's company name in a Single, or returns an error Single when that name is null.
 */
package app.account.usecase

import app.data.BaseViewModel as UserSession
import io.reactivex.rxjava3.core.Single

// --- Implementations ---
class CompanyNameUseCase(private val userRepository: UserSession) : CompanyNameProvider {
    override fun invoke(): Single<String> {
        // The name is read when invoke() is called, not on subscription, so a later subscriber
        // still sees this earlier value.
        val name = userRepository.getCompanyName()
        return name?.let { Single.just(it) }
            ?: Single.error(Throwable("The company name was null"))
    }
}
