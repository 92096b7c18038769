/*
 * Lowercases the given string and stores it through the session's setPhone.
 */
package app.account.usecase

import app.data.BaseViewModel as UserSession
import java.util.Locale

class EmailSaverImpl(private val userRepository: UserSession) : EmailSaver{
    override fun saveEmail(email: String) {
        // Lowercasing follows the device's default locale, so the stored text can differ between
        // locales.
        userRepository.setPhone(email.lowercase(Locale.getDefault()))
    }
}
