package auth

import app.auth.AuthHeaderInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Builds a client that runs the auth header interceptor before the logging interceptor.
 */
class AuthenticatedHttpClient(
    private val logging: HttpLoggingInterceptor,
    private val interceptor: AuthHeaderInterceptor
    ) : OkHttpClient() {

    /**
     * Interceptors run in the order they are added, so the logging interceptor sees requests after
     * the auth header has been attached.
     */
    fun buildClient() : OkHttpClient {
        return Builder()
            .addInterceptor(interceptor)
            .addInterceptor(logging)
            .build()
    }
}
