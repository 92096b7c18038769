/*
 * Declares a logout action that takes a logout-area string.
 */
package app.account.usecase

interface LogoutAction{
    fun logout(logoutArea: String)
}
