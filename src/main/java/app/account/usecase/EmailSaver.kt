/*
 * Declares an action that stores an email string.
 */
package app.account.usecase

interface EmailSaver{
    fun saveEmail(email: String)
}
