/*
 * Starts the global Koin container with an error-only Android logger, the app context, file
 * properties and the given modules; calling it again once Koin is already running throws.
 */
@file:JvmName("KoinStarter")

package app.di2

import appbase.AppContext
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidFileProperties
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import org.koin.core.module.Module

fun startKoin(application: AppContext, listOfModules: List<Module>) {
    startKoin {
        androidLogger(Level.ERROR)
        androidContext(application)
        // loads the Koin properties file
        androidFileProperties()
        // registers all the modules from listOfModules
        modules(listOfModules)
    }
}
