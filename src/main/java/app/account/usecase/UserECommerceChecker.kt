/*
 * Reports e-commerce status from two separate session calls, observeSessionValid for the Single
 * and isECommerceAccount for the direct value.
 */
package app.account.usecase

import app.data.BaseViewModel as UserSession
import io.reactivex.rxjava3.core.Single

class UserECommerceChecker(private val userRepository: UserSession) :
    IsUserECommerceUseCaseContract{
    override fun invoke(): Single<Boolean> {
        return userRepository.observeSessionValid()
    }

    override fun value(): Boolean {
        return userRepository.isECommerceAccount()
    }
}
