/*
 * Reads first and last names from the repository, turning null into an empty string.
 */
package app.account.usecase

import app.data.BaseViewModel

class NameProviderImpl(private val userRepository: BaseViewModel): NameProvider {
    override fun firstName(): String {
        return userRepository.firstName?.takeIf { it.isNotEmpty() } ?: ""
    }

    override fun lastName(): String {
        return userRepository.lastName?.takeIf { it.isNotEmpty() } ?: ""
    }
}
