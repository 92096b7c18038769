/*
 * Reads the account number from the given BaseViewModel on each call and keeps no copy, so later
 * changes show at once.
 */
package app.account.usecase

import app.data.BaseViewModel

/**
 * Returns the repository's account number as the current account number; null passes through unchanged.
 */
class CurrentAccountNumberProviderImpl(private val userRepository: BaseViewModel) : CurrentAccountNumberProvider {
    override fun invoke(): String {
        return userRepository.getAccountNumber()
    }
}
