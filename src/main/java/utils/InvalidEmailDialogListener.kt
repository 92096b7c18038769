/*
 * Callback through which an email dialog reports the button pressed. It passes the EmailValidation
 * and whether a suggested address existed.
 */
package utils

import com.selveno.domain.models.authentication.EmailValidation

/**
 * The screen that asked whether to keep an email address the validation service doubts; told
 * the answer and whether a corrected address was suggested.
 */
interface InvalidEmailDialogListener {
    fun onDialogPositiveClick(emailValidation: EmailValidation, suggestionAvailable: Boolean)

    fun onDialogNegativeClick(emailValidation: EmailValidation, suggestionAvailable: Boolean)
}
