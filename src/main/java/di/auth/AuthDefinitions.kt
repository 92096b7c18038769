/*
 * Koin module with one lazily created singleton, the GuestTokenService Retrofit interface against
 * BU_SPECIFIC_CURRENT_API.
 */
package di.auth

import api.RetrofitFactory
import app.config.BUConstants
import auth.GuestTokenService
import okhttp3.OkHttpClient
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The guest-token API. Its client carries no authorization header: the guest token is what the
 * header is made from.
 */
val authDefinitions: Module = module {
    single<GuestTokenService> {
        // Builds its own client from the registered OkHttpClient.Builder rather than taking the
        // registered OkHttpClient that the repository services receive.
        RetrofitFactory.createRetrofitService(GuestTokenService::class.java, BUConstants.BU_SPECIFIC_CURRENT_API,
            get<OkHttpClient.Builder>().build())
    }
}
