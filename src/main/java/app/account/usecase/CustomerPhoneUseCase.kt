/*
 * Serves as the CustomerPhoneProvider from the session's getEmail() value, which it returns as a
 * Single or as a plain string.
 */
package app.account.usecase

import app.data.BaseViewModel as UserSession
import io.reactivex.rxjava3.core.Single

class CustomerPhoneUseCase(private val userRepository: UserSession) :
    CustomerPhoneProvider{
    override fun invoke(): Single<String> {
        // The value is read at call time, and a null value turns into an error Single instead of
        // an empty one.
        val phone = userRepository.getEmail()
        return phone?.let { Single.just(it) }
            ?: Single.error(Throwable("The customer's phone number was null"))
    }

    override fun value(): String {
        // When the value is null, this returns an empty string, so callers of value() never
        // receive null.
        return userRepository.getEmail() ?: ""
    }
}
