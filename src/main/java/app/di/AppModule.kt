/*
 * Registers an AppNavigator Koin singleton, built as AppNavigatorImpl with the Android context.
 */
package app.di

import app.navigation2.AppNavigator
import navigator.AppNavigatorImpl
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

object AppModule {
@JvmField
val appModule = module {
    single<AppNavigator> { AppNavigatorImpl(androidContext()) }
}
}
