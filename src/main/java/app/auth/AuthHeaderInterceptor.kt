/*
 * Adds two headers to every request that passes through this OkHttp interceptor.
 */
package app.auth

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthHeaderInterceptor(private val conduitBu: String = "EC") : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest: Request = chain.request()
        // header() replaces any value already set under the same name instead of adding a second
        // one.
        val newRequest: Request = originalRequest.newBuilder()
            .header("WSO-Subscription-Key", "YOUR_SUBSCRIPTION_KEY")
            .header("x-conduit-bu", conduitBu)
            .build()

        return chain.proceed(newRequest)
    }
}
