/*
 * Builds the order API service. The OkHttp client comes from the service locator's builder and
 * gains an interceptor made from the given context and a 30-second read timeout. Gson reads and
 * writes dates in one fixed pattern, and calls come back as RxJava 3 types. Each call builds a new
 * client and a new service.
 */
package dalratro

import android.content.Context
import app.alnerix.ApiConstants
import app.alnerix.DalratroApi as DalratroOrderInterface
import com.es.CEdev.utils.AuthInterceptor as RequestInterceptor
import com.google.gson.GsonBuilder
import com.google.gson.Gson
import koin.locator.ServiceLocator
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit client for dalratro order calls.
 */
object DalratroApiProvider {

    fun createDalratroApi(context: Context): DalratroOrderInterface {
        val insuranceKeyInterceptor = RequestInterceptor(context)

        val client = ServiceLocator
            .get(OkHttpClient.Builder::class.java)
            .addInterceptor(insuranceKeyInterceptor)
            .readTimeout(30L, TimeUnit.SECONDS)
            .build()

        // Z matches a numeric offset such as +0100, written without a colon.
        val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            .create()

        return Retrofit.Builder()
            .baseUrl(ApiConstants.apiVersion)
            .client(client)
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(DalratroOrderInterface::class.java)
    }
}
