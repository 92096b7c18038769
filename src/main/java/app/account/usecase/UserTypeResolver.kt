/*
 * Classifies the user as GUEST, E_COMMERCE or PROFILE from the synchronous authentication and
 * e-commerce checks.
 */
package app.account.usecase

import app.domain.UserRole

class UserTypeResolver(
    private val isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase,
    private val isUserECommerceUseCase: IsUserECommerceUseCaseContract
) : UserTypeProvider{
    override fun invoke(): UserRole {
        return when {
            // Authentication is checked first, so an unauthenticated user is GUEST even if the
            // e-commerce flag is true, and that flag is then never read.
            !isUserAuthenticatedUseCase.value() -> UserRole.GUEST
            isUserECommerceUseCase.value() -> UserRole.E_COMMERCE
            else -> UserRole.PROFILE
        }
    }
}
