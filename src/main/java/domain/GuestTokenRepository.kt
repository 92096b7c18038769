/*
 * getGuestToken returns a Single yielding one GuestTokenData or an error.
 */
package domain

import guesttoken.GuestTokenData
import io.reactivex.rxjava3.core.Single

/**
 * Fetches a guest token from the server for users who are not signed in.
 */
interface GuestTokenRepository {
    fun getGuestToken(): Single<GuestTokenData>
}
