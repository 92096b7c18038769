/*
 * Each call builds a new Retrofit instance and returns its proxy for the given service interface.
 */
package app.network

import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Builds a Retrofit service on the given base URL and client; calls return RxJava 2 types.
 */
object ServiceFactory {
    @JvmStatic
    fun <T> create(service: Class<T>, baseUrl: String, client: OkHttpClient, converterFactory: Converter.Factory): T =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(converterFactory)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(service)
}
