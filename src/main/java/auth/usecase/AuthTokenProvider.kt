/*
 * Reads the cached access token from the session state and turns any thrown error into null, so
 * callers get a token or nothing.
 */
package auth.usecase

import app.account.usecase.AuthTokenSource
import auth.session.SessionState

internal class AuthTokenProvider(
    private val authenticationRepository: SessionState
) : AuthTokenSource {
    override fun getAuthToken(): String? {
        return try {
            authenticationRepository.getCachedAccessToken()
        } catch (ex: Throwable) {
            null
        }
    }
}
