/*
 * Chooses the customer's Account. It takes the default account if it has an account number, else
 * the primary account if it has one, else the first listed account, else null.
 */
package app.account.usecase

import com.selveno.domain.models.userInfo.Account

class AccountProviderImpl(private val customerInfoUseCase: CustomerInfoProvider) : AccountProvider {
    override operator fun invoke(): Account? {
        return when {
            customerInfoUseCase.invoke()?.defaultAccount?.accountNum != null -> {
                customerInfoUseCase.invoke()?.defaultAccount
            }
            customerInfoUseCase.invoke()?.primaryAccount?.accountNum != null -> {
                customerInfoUseCase.invoke()?.primaryAccount

            }
            // Unlike the first two cases, the listed account is returned without checking its
            // account number.
            customerInfoUseCase.invoke()?.accounts?.isNotEmpty() == true -> {
                customerInfoUseCase.invoke()?.accounts?.firstOrNull()
            }
            else -> {
                null
            }
        }
    }
}
