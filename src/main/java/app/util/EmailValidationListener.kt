/*
 * Callbacks for an accepted or a rejected email validation, each one carrying an addRow flag.
 */
package app.util

import com.selveno.domain.models.authentication.EmailValidation

interface EmailValidationListener {
    fun onEmailValidated(emailValidation: EmailValidation, addRow: Boolean)
    fun onEmailRejected(emailValidation: EmailValidation, addRow: Boolean)
}
