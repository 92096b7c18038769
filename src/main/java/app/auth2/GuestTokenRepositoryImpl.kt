/*
 * Fetches a guest token from GuestTokenService and keeps only a successful response that has a
 * non-null data field. Any other response becomes an error, and the surviving data is converted to
 * guesttoken.GuestTokenData by app.auth.map.
 */
package app.auth2

import app.auth.map
import auth.GuestTokenService
import guest.GuestTokenData
import guest.GuestTokenResponseBody
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import retrofit2.Response
import domain.GuestTokenRepository

internal class GuestTokenRepositoryImpl(private val guestTokenApiClient: GuestTokenService) :
    GuestTokenRepository {
    private fun mapGuestTokenResponse(response: Response<GuestTokenResponseBody>): SingleSource<GuestTokenData> {
        // Both the success flag and a non-null body data are required; the error message reports
        // the flag, the body and the error body for diagnosis.
        return if (response.isSuccessful && response.body()?.data != null) {
            Single.just<GuestTokenData>(response.body()!!.data!!)
        } else Single.error<GuestTokenData>(
            Throwable(
                "There was an error: Response was " + response.isSuccessful +
                        " and guest token was " + response.body() + ". " +
                        response.errorBody()
            )
        )
    }

    override fun getGuestToken(): Single<guesttoken.GuestTokenData> {
        return guestTokenApiClient.getGuestToken()
            .flatMap { response -> mapGuestTokenResponse(response) }
            .map(::map)
    }
}
