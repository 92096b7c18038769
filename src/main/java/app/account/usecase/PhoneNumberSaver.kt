/*
 * Declares an action that stores a phone number string.
 */
package app.account.usecase

interface PhoneNumberSaver{
    fun savePhoneNumber(phoneNumber: String)
}
