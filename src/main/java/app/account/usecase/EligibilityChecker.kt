/*
 * The check passes only for an authenticated user whose customer info has hasBranchEmail set to
 * true. The e-commerce check must also be false and the account number list empty.
 */
package app.account.usecase

import app.data.BaseViewModel

class EligibilityChecker(
    private val userRepository: BaseViewModel,
    private val authenticationUseCase: IsUserAuthenticatedUseCase,
    private val eCommerceUseCase: IsUserECommerceUseCaseContract,
    private val accountNumberListUseCase: AccountNumberListProvider
) : EligibilityCheck {
    private fun hasRequiredData(): Boolean {
        val userInfo = userRepository.customerInfo
        return userInfo?.hasBranchEmail == true && !eCommerceUseCase.value() && accountNumberListUseCase.invoke().isEmpty()
    }

    override operator fun invoke(): Boolean {
        // && short-circuits, so customer info and the remaining checks are read only for
        // authenticated users.
        return authenticationUseCase.value() && hasRequiredData()
    }
}
