/*
 * value() returns a lowercased string. It prefers the customer info email, then the non-blank last
 * user from regionLocale, then the session key, then an empty string.
 */
package app.account.usecase

import app.data.BaseViewModel
import java.util.Locale

class LocaleProviderImpl(private val userRepository: BaseViewModel) : LocaleProvider {

    override fun regionLocale(): String? {
        return userRepository.getLastUser()?.takeIf { it.isNotBlank() }?.lowercase(Locale.getDefault())

    }

    /**
     * Used only as the third fallback in value().
     */
    private fun fetchRegionLocale(): String? {
        return userRepository.getSessionKey()
    }

    override fun value(): String {
        val value: String =
            userRepository.getCustomerInfo()?.email ?: regionLocale() ?: fetchRegionLocale() ?: ""
        return value.lowercase(Locale.getDefault())
    }
}
