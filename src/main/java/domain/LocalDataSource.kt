/*
 * The token getters take the current time and may return null, so callers must handle a missing
 * token. The force flag is stored and read back through its own pair of methods.
 */
package domain

import com.auth0.android.result.Credentials
import guesttoken.GuestTokenData

/**
 * Local side of the authentication repository: stored Auth0 credentials and cached tokens.
 * Times are epoch milliseconds.
 */
interface LocalDataSource {
    fun saveCredentials(credentials: Credentials)
    fun removeCredentials()
    fun isAuth0UserAuthenticated(): Boolean
    fun getAccessToken(currentTimeInMillis: Long): String?
    fun storeAccessToken(accessToken: String, expiresAt: Long)
    fun getGuestToken(currentTimeInMillis: Long): String?
    fun storeGuestToken(guestToken: GuestTokenData)
    fun forceToGetFreshGuestToken(): Boolean
    fun storeForceToGetFreshGuestToken(forceToGetFreshGuestToken: Boolean)
}
