package app.account.usecase

import app.data.UserSession

/**
 * Stores the number through the session's last-login setter.
 */
class PhoneNumberSaverImpl(private val userRepository: UserSession) : PhoneNumberSaver{
    override fun savePhoneNumber(phoneNumber: String) {
        userRepository.setLastLogin(phoneNumber)
    }
}
