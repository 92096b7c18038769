/*
 * Builds Retrofit service proxies on a given OkHttpClient. createRetrofitService is the main path,
 * and create and createRx are plain aliases for it. createCart builds a separate setup whose only
 * converter is JsonConverterFactory. Retrofit tries converter and call-adapter factories in the
 * order they were added, so that order decides which factory handles each declared type.
 */
package api

import com.es.CEdev.utils.JsonConverterFactory
import java.lang.reflect.Type
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Converter
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit services of the app: JSON bodies through Gson, and calls returning RxJava 1,
 * 2 or 3 types; a call adapter passed in is tried first.
 */
object RetrofitFactory {

    @JvmStatic
    fun <T> createRetrofitService(
        service: Class<T>,
        baseUrl: String,
        client: OkHttpClient,
        vararg callAdapterFactories: CallAdapter.Factory
    ): T {
        val builder = Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(client)
            .addConverterFactory(JsonObjectConverterFactory)
            .addConverterFactory(GsonConverterFactory.create())
        // Caller factories go in before the built-in RxJava ones, so they win for any return type
        // that both accept.
        callAdapterFactories.forEach { builder.addCallAdapterFactory(it) }
        return builder
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()
            .create(service)
    }

    @JvmStatic
    fun <T> create(service: Class<T>, baseUrl: String, client: OkHttpClient, vararg callAdapterFactories: CallAdapter.Factory): T =
        createRetrofitService(service, baseUrl, client, *callAdapterFactories)

    /**
     * A service whose every answer is read as a org.json.JSONObject (the cart count calls).
     */
    @JvmStatic
    fun <T> createCart(service: Class<T>, baseUrl: String, client: OkHttpClient): T =
        Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(client)
            .addConverterFactory(JsonConverterFactory())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()
            .create(service)

    @JvmStatic
    fun <T> createRx(service: Class<T>, baseUrl: String, client: OkHttpClient, vararg callAdapterFactories: CallAdapter.Factory): T =
        createRetrofitService(service, baseUrl, client, *callAdapterFactories)

    /**
     * Reads an answer declared as org.json.JSONObject as such; other types go on to Gson.
     */
    private object JsonObjectConverterFactory : Converter.Factory() {
        // Only response bodies are handled here, so request bodies go on to Gson. A new
        // JsonConverterFactory is created on each lookup.
        override fun responseBodyConverter(
            type: Type,
            annotations: Array<out Annotation>,
            retrofit: Retrofit
        ): Converter<ResponseBody, *>? =
            if (type == JSONObject::class.java) JsonConverterFactory().responseBodyConverter(type, annotations, retrofit) else null
    }
}
