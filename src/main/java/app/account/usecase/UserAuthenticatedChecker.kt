/*
 * Reports authentication from two separate session calls, observeRegistered for the Single and
 * isAnAuthenticatedUser for the direct value.
 */
package app.account.usecase

import app.data.BaseViewModel as UserSession
import io.reactivex.rxjava3.core.Single

class UserAuthenticatedChecker(private val userRepository: UserSession) :
    IsUserAuthenticatedUseCase{
    override fun invoke(): Single<Boolean> {
        return userRepository.observeRegistered()
    }

    override fun value(): Boolean {
        return userRepository.isAnAuthenticatedUser()
    }
}
