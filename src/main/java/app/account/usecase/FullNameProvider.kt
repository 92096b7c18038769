/*
 * Builds the user's name. When first and last name are both non-empty, they are joined by a space.
 * Otherwise, for an authenticated user, the non-empty display name is used. Otherwise the result
 * is null. invoke wraps the result in a Single that fails when it is null.
 */
package app.account.usecase

import app.data.BaseViewModel
import io.reactivex.rxjava3.core.Single

class FullNameProvider(
    private val userRepository: BaseViewModel,
    private val authenticationUseCase: IsUserAuthenticatedUseCase
) : FullNameSource {
    override operator fun invoke(): Single<String> {
        return value()?.let { fullName ->
            Single.just(fullName)
        } ?: Single.error(Throwable("User's First name or last name is either null or empty."))
    }

    override fun value(): String? {
        var fullName: String? = null
        if(!userRepository.firstName.isNullOrEmpty() && !userRepository.lastName.isNullOrEmpty()) {
            fullName = userRepository.firstName + " " + userRepository.lastName
        } else if (authenticationUseCase.value() && !userRepository.displayName.isNullOrEmpty()) {
            fullName = userRepository.displayName
        }
        return fullName
    }
}
