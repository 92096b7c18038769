/*
 * Registers two Koin definitions for product search: a NavigationIntents singleton backed by
 * ActivityNavigator, and a ProductFiltersViewModel factory. Koin's module builder receives
 * ProductSearchModuleConfig as its declaration lambda, and invoke passes straight to configure.
 * The view model definition pulls the Android context, SearchController, AppPreferences and Logger
 * from the resolving scope.
 */
@file:JvmName("ProductSearchModule")

package app.di4

import com.selveno.presentation.productSearch.ProductFiltersViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module
import logging.Logger
import app.navigation.ActivityNavigator
import app.navigation2.NavigationIntents
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.services.SearchController
import app.util.AppPreferences
import viewmodel.setIsViewModel

/**
 * Built once when the file is loaded; the module applies the config object only when Koin loads
 * it.
 */
@JvmField
val productSearchModule: Module = module(moduleDeclaration = ProductSearchModuleConfig)

object ProductSearchModuleConfig : Function1<Module, Unit> {

    fun configure(module: Module) {
        // With createdAtStart = false the navigator is built on first lookup rather than at
        // startup, and the same instance is reused after that.
        module.single<NavigationIntents>(qualifier = null,
                                         createdAtStart = false,
                                         definition = SingletonDefinition)
        // A factory yields a new view model on every request; .second.beanDefinition takes the
        // definition out of the pair returned by factory.
        val viewModelDefinition = module.factory<ProductFiltersViewModel>(qualifier = null,
                                                 definition = ProductFiltersViewModelDefinition).second.beanDefinition
        // Changes the definition registered just above, so it must run after the factory call.
        viewModelDefinition.setIsViewModel()
    }

    override fun invoke(module: Module) {
        return this.configure(module = module)
    }

    object SingletonDefinition : Function2<Scope, ParametersHolder, NavigationIntents> {

        override fun invoke(scope: Scope, parameters: ParametersHolder): NavigationIntents {
            return ActivityNavigator()
        }
    }


    object ProductFiltersViewModelDefinition : Function2<Scope, ParametersHolder, ProductFiltersViewModel> {

        override fun invoke(scope: Scope, parameters: ParametersHolder): ProductFiltersViewModel {
            // The ParametersHolder argument is ignored; each dependency is looked up by type
            // alone, with no qualifier and no parameters.
            return ProductFiltersViewModel(context = scope.androidContext(),
                                           searchRepository = scope.get(clazz = SearchController::class,
                                                                      qualifier = null,
                                                                      parameters = null),
                                           localDataStorage = scope.get(clazz = AppPreferences::class,
                                                                  qualifier = null,
                                                                  parameters = null),
                                           logger = scope.get(clazz = Logger::class,
                                                             qualifier = null,
                                                             parameters = null))
        }
    }
}
