package util

import app.util.AppUtils

/**
 * True for a well-formed e-mail address, by the app's own check.
 */
fun String.isValidEmail(): Boolean = AppUtils.isValidEmail(this)

/**
 * The phone number in the app's display format.
 */
fun formatPhoneNumber(phoneNumber: String): String = AppUtils.formatPhoneNumber(phoneNumber)
