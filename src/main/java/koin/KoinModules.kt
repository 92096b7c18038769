package koin

import app.navigation2.HeaderViewFactory
import app.warranty4.WarrantyCardProvider
import di.auth.authDefinitions
import di.payment.paymentDefinitions
import di.session.sessionDefinitions
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Koin modules configuration
 */
val coreModule: Module = module {
    // One instance built from the application context is shared for every HeaderViewFactory
    // request.
    single<HeaderViewFactory> { WarrantyCardProvider(androidContext()) }
}
/**
 * These aliases expose the definition sets under module names for start-up registration.
 */
val authModule = authDefinitions

val paymentModule = paymentDefinitions

val sessionModule = sessionDefinitions
