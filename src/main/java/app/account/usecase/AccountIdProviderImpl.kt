/*
 * Picks one account number from the customer info as a string. It prefers the default account,
 * then the primary account, then the first entry of the account list. Each test and branch calls
 * the customer info provider again.
 */
package app.account.usecase

class AccountIdProviderImpl(private val customerInfoUseCase: CustomerInfoProvider) : AccountIdProvider {
    override operator fun invoke(): String? {
        return when {
            customerInfoUseCase.invoke()?.defaultAccount?.accountNum != null -> {
                customerInfoUseCase.invoke()?.defaultAccount?.accountNum.toString()
            }
            customerInfoUseCase.invoke()?.primaryAccount?.accountNum != null -> {
                customerInfoUseCase.invoke()?.primaryAccount?.accountNum.toString()
            }
            customerInfoUseCase.invoke()?.accounts?.isNotEmpty() == true -> {
                customerInfoUseCase.invoke()?.accounts?.firstOrNull()?.accountNum.toString()

            }
            else -> {
                // Reached when customer info is null or has no default, primary or listed account.
                null
            }
        }
    }
}
