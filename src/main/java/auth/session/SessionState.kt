/*
 * The session contract: it stores Auth0 credentials, signs in through an activity, and hands out
 * tokens and the user's email as RxJava 3 streams. The default methods only forward to the
 * abstract ones, so implementers supply the first group and the aliases follow.
 */
package auth.session

import androidx.appcompat.app.AppCompatActivity
import com.auth0.android.jwt.JWT
import com.auth0.android.result.Credentials
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * The authentication repository: Auth0 credentials for signed-in users, the guest token otherwise.
 * Implemented by app.session.AuthenticationRepositoryImpl.
 */
interface SessionState {
    fun saveCredentials(credentials: Credentials)
    fun login(activity: AppCompatActivity): Completable
    fun setForceToGetFreshToken(forceToGetFreshToken: Boolean)
    fun getCachedAccessToken(): String?
    fun isAuthenticated(): Boolean
    fun getTokenCompletable(): Completable
    fun getToken(): Single<String>
    fun getEmailFromIdToken(): Single<String>
    fun logout(): Completable

    /**
     * These four defaults forward one to one, so overriding the abstract method changes both names
     * at once.
     */
    fun isUserAuthenticated(): Boolean = isAuthenticated()

    fun getUserEmail(): Single<String> = getEmailFromIdToken()

    fun logoutSilently(): Completable = logout()

    fun checkAuthentication(): Completable = getTokenCompletable()

    /**
     * The flag the splash screen sets after a failed guest session check: the next token request
     * then fetches a fresh guest token instead of the cached one.
     */
    fun setAuthenticated(forceFreshToken: Boolean) = setForceToGetFreshToken(forceFreshToken)

    /**
     * The subject of the cached access token, or null for a guest or an unreadable token.
     */
    fun getUsername(): String? = getCachedAccessToken()?.takeIf { isAuthenticated() }?.let {
        // Parsing a malformed token throws, and catching any exception turns that into null
        // instead of failing the caller. A token that is cached while isAuthenticated is false
        // also gives null, because of takeIf.
        try {
            JWT(it).subject
        } catch (ex: Exception) {
            null
        }
    }
}
