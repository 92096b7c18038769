/*
 * The local token store behind the session code. Auth0 credentials go to the
 * SecureCredentialsManager, while the plain access token, the guest token, their expiry times in
 * epoch milliseconds and the force-fresh flag go to the KeyValueStore under fixed keys. Reads
 * compare the stored expiry with a time the caller passes in, so nothing here reads the clock
 * itself. Saving credentials writes to both places and removing them clears both, while the guest
 * token and the flag are kept.
 */
package cache

import com.auth0.android.authentication.storage.CredentialsManagerException
import com.auth0.android.authentication.storage.SecureCredentialsManager
import com.auth0.android.result.Credentials
import domain.LocalDataSource
import guesttoken.GuestTokenData
import storage.KeyValueStore
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Local token store of the authentication repository: Auth0 credentials live in the
 * [SecureCredentialsManager]; the cached access token and the guest token with their expiry
 * times live in the [KeyValueStore].
 */
class TokenCache(
    private val credentialsManager: SecureCredentialsManager,
    private val store: KeyValueStore
) : LocalDataSource {

    companion object {
        private const val ACCESS_TOKEN = "auth_access_token"
        private const val ACCESS_TOKEN_EXPIRES_AT = "auth_access_token_expires_at"
        private const val GUEST_TOKEN = "auth_guest_token"
        private const val GUEST_TOKEN_EXPIRES_AT = "auth_guest_token_expires_at"
        private const val FORCE_FRESH_GUEST_TOKEN = "auth_force_fresh_guest_token"
        /**
         * Text expiries are tried against these patterns in order: an offset with seconds, an
         * offset with milliseconds, then a plain date and time with no zone, which
         * SimpleDateFormat reads in the device's default time zone.
         */
        private val ISO_PATTERNS = listOf("yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd HH:mm:ss")
    }

    override fun saveCredentials(credentials: Credentials) {
        // A failed secure save returns before the copy, so a login that could not be stored leaves
        // no access token from it.
        try {
            credentialsManager.saveCredentials(credentials)
        } catch (ex: CredentialsManagerException) {
            // Credentials that cannot be stored leave the user signed out.
            return
        }
        // expiresAt is a Date, and its time is in epoch milliseconds, the same unit that
        // validToken compares against.
        storeAccessToken(credentials.accessToken, credentials.expiresAt.time)
    }

    /**
     * The guest token keys and the force-fresh flag are left untouched here.
     */
    override fun removeCredentials() {
        credentialsManager.clearCredentials()
        store.remove(ACCESS_TOKEN)
        store.remove(ACCESS_TOKEN_EXPIRES_AT)
    }

    override fun isAuth0UserAuthenticated(): Boolean = credentialsManager.hasValidCredentials()

    override fun getAccessToken(currentTimeInMillis: Long): String? =
        validToken(ACCESS_TOKEN, ACCESS_TOKEN_EXPIRES_AT, currentTimeInMillis)

    override fun storeAccessToken(accessToken: String, expiresAt: Long) {
        store.putString(ACCESS_TOKEN, accessToken)
        store.putLong(ACCESS_TOKEN_EXPIRES_AT, expiresAt)
    }

    override fun getGuestToken(currentTimeInMillis: Long): String? =
        validToken(GUEST_TOKEN, GUEST_TOKEN_EXPIRES_AT, currentTimeInMillis)

    override fun storeGuestToken(guestToken: GuestTokenData) {
        store.putString(GUEST_TOKEN, guestToken.token)
        store.putLong(GUEST_TOKEN_EXPIRES_AT, expiryMillis(guestToken.expire))
    }

    /**
     * An unset flag, read as null, counts as false.
     */
    override fun forceToGetFreshGuestToken(): Boolean = store.getBoolean(FORCE_FRESH_GUEST_TOKEN) ?: false

    override fun storeForceToGetFreshGuestToken(forceToGetFreshGuestToken: Boolean) {
        store.putBoolean(FORCE_FRESH_GUEST_TOKEN, forceToGetFreshGuestToken)
    }

    /**
     * A missing expiry means no token. Otherwise the token is returned only while the expiry is
     * strictly later than now: with expiresAt 5000, now 4999 gives the token and now 5000 gives
     * null.
     */
    private fun validToken(tokenKey: String, expiresAtKey: String, now: Long): String? {
        val expiresAt = store.getLong(expiresAtKey) ?: return null
        return if (expiresAt > now) store.getString(tokenKey) else null
    }

    /**
     * The expiry comes as epoch seconds or milliseconds, or as an ISO-8601 time; anything else
     * counts as already expired, so the token is fetched again.
     */
    private fun expiryMillis(expire: String): Long {
        val text = expire.trim()
        // Plain numbers below 100,000,000,000 are taken as seconds, so 90 becomes 90000 ms, while
        // 200000000000 is already in milliseconds and is kept as it is.
        text.toLongOrNull()?.let { value ->
            return if (value < 100_000_000_000L) value * 1000 else value
        }
        // Each pattern gets a fresh SimpleDateFormat fixed to Locale.US, so parsing does not
        // depend on the device language, and the first pattern that parses wins.
        ISO_PATTERNS.forEach { pattern ->
            try {
                SimpleDateFormat(pattern, Locale.US).parse(text)?.let { return it.time }
            } catch (ex: ParseException) {
                // Tries the next pattern.
            }
        }
        // An expiry of 0 fails the expiresAt > now check for any positive now, so the stored guest
        // token reads as absent.
        return 0L
    }
}
