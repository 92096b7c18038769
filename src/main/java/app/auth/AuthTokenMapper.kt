package app.auth

import guesttoken.GuestTokenData
import guest.GuestTokenData as GuestTokenResponse

/**
 * Returns null when the response is null or any of the four fields is missing. A partial token is
 * never produced.
 */
internal fun GuestTokenResponse?.toAuthToken(): GuestTokenData? {
    return if (this == null) {
        null
    } else {
        GuestTokenData(
            authToken = this.authToken ?: return null,
            authExpire = this.authExpire ?: return null,
            token = this.token ?: return null,
            expire = this.expire ?: return null,
        )
    }
}

/**
 * Maps a guest token response for an Rx chain; a response with a missing field fails it.
 */
internal fun map(response: GuestTokenResponse): GuestTokenData =
    response.toAuthToken() ?: throw IllegalStateException("Guest token response has missing fields")
