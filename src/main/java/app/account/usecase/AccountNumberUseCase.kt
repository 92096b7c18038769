/*
 * Takes an account-number list provider and a current-account-number provider at construction, and
 * declares AccountNumberProvider.
 */
package app.account.usecase

class AccountNumberUseCase(
    private val getAccountNumberListUseCase: AccountNumberListProvider,
    private val getUserCurrentAccountNumberUseCase: CurrentAccountNumberProvider
) : AccountNumberProvider {

}
