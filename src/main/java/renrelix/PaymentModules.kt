/*
 * Koin definitions exposed as static fields of PaymentModules through @JvmField: dataModule makes
 * one FooterViewProvider, built from the Android context, serve FooterViewFactory, and the other
 * three re-export existing definition modules.
 */
@file:JvmName("PaymentModules")

package renrelix

import app.footer.FooterViewProvider
import app.navigation2.FooterViewFactory
import di.repository.repositoryDefinitions
import di.usecase.useCaseDefinitions
import di.viewmodel.viewModelDefinitions
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * Koin modules configuration
 */
@JvmField
val dataModule = module {
    single<FooterViewFactory> { FooterViewProvider(androidContext()) }
}

@JvmField
val repositoryModule = repositoryDefinitions

@JvmField
val viewModelModule = viewModelDefinitions

@JvmField
val useCaseModule = useCaseDefinitions
