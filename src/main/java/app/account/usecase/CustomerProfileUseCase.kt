/*
 * Loads the customer profile only for a registered user. The repository's registration flag
 * decides whether the profile request runs or the Single fails.
 */
package app.account.usecase

import app.data.BaseViewModel
import app.profile.CustomerProfile
import io.reactivex.rxjava3.core.Single

class CustomerProfileUseCase(private val userRepository: BaseViewModel) : CustomerProfileSource {
    override operator fun invoke(): Single<CustomerProfile> {
        // flatMap waits for the flag before acting, so the profile is never requested when the
        // flag is false.
        return userRepository.observeRegistered()
            .flatMap { isUserAuthenticated ->
                fetchProfileIfAuthenticated(isUserAuthenticated)
            }
    }

    private fun fetchProfileIfAuthenticated(isUserAuthenticated: Boolean): Single<CustomerProfile> {
        return if (isUserAuthenticated) {
            userRepository.getCustomerProfile()
        } else {
            Single.error(Throwable("User is not authenticated"))
        }
    }
}
