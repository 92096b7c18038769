/*
 * Retrofit service whose one call POSTs to guest_token with no body and emits the raw Response, so
 * callers check status and body themselves.
 */
package auth

import guest.GuestTokenResponseBody
import io.reactivex.rxjava3.core.Single
import retrofit2.Response
import retrofit2.http.POST

interface GuestTokenService {

    @POST("guest_token")
    fun getGuestToken(): Single<Response<GuestTokenResponseBody>>
}
