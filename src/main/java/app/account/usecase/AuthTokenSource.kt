/*
 * A one-method source of the auth token, so callers must handle null.
 */
package app.account.usecase

/**
 * May return null when no token is available.
 */
interface AuthTokenSource{
    fun getAuthToken(): String?
}
