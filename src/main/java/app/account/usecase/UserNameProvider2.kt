package app.account.usecase

import app.data.BaseViewModel

/**
 * Returns the repository's user name as the current account number; null passes through unchanged.
 */
class UserNameProvider2(private val userRepository: BaseViewModel) : CurrentAccountNumberProvider {
    override fun invoke(): String {
        return userRepository.getAccountNumber()
    }
}
