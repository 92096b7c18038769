/*
 * Koin module binding the Dalratro service and API to implementations built from the Android
 * context.
 */
package app.di3

import app.dalratro.DalratroPickupRepositoryImpl
import app.alnerix.DalratroApi
import app.alnerix.DalratroService
import dalratro.DalratroApiProvider
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val appModule = module {

    // A factory builds a new repository instance on every injection.
    factory<DalratroService> {
        DalratroPickupRepositoryImpl(androidContext(), get(), get(), get())
    }

    single<DalratroApi> { DalratroApiProvider.createDalratroApi(androidContext()) }
}
