/*
 * Collects the app's Koin modules: a core module binding ViewHolderFactory to one shared
 * ViewHolderFactoryImpl, plus network, storage and repository modules taken from other packages.
 */
package app.di5

import data.factory.ViewHolderFactoryImpl
import domain.factory.ViewHolderFactory
import org.koin.dsl.module

object AppModules {

    @JvmField
    val coreModule = module {
        single<ViewHolderFactory> { ViewHolderFactoryImpl() }
    }

    @JvmField
    val networkModule  = app.di3.appModule

    @JvmField
    val storageModule = app.di7.appModule

    @JvmField
    val repositoryModule = app.di2.appModule

}
