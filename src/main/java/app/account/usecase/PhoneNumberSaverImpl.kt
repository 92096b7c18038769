/*
 * Stores the phone number unchanged through the session's setPhoneNumber.
 */
package app.account.usecase

import app.data.BaseViewModel as UserSession

class PhoneNumberSaverImpl(private val userRepository: UserSession) : PhoneNumberSaver{
    override fun savePhoneNumber(phoneNumber: String) {
        userRepository.setPhoneNumber(phoneNumber)
    }
}
