/*
 * Koin definitions exposed as static fields of KoinModules through @JvmField: coreModule makes one
 * WarrantyCardProvider, built from the Android context, serve HeaderViewFactory, and the rest
 * re-export existing definition modules.
 */
@file:JvmName("KoinModules")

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
@JvmField
val coreModule: Module = module {
    single<HeaderViewFactory> { WarrantyCardProvider(androidContext()) }
}
@JvmField
val authModule = authDefinitions

@JvmField
val paymentModule = paymentDefinitions

@JvmField
val sessionModule = sessionDefinitions
