/*
 * Returns the customer's role name when the user is authenticated, and "N/A" otherwise.
 */
package app.account.usecase

import app.data.BaseViewModel as UserSession

class UserRoleProvider(
    private val userRepository: UserSession,
    private val isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase
) : UserRoleNameProvider{
    override fun invoke(): String {
        return if (isUserAuthenticatedUseCase.value()) {
            // "N/A" is also returned when the customer info, its role or the role name is null.
            userRepository.getCustomerInfo()?.role?.roleName ?: "N/A"
        } else "N/A"
    }
}
