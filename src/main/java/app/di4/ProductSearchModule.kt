package app.di4

import appcontext.ContextProvider
import com.selveno.presentation.productSearch.ProductFiltersViewModel
import definition.BeanDefinition
import definition.BeanKind
import dsl.createModule
import app.flags.FilterState
import logging.Logger
import app.navigation.ActivityNavigator
import app.navigation2.NavigationIntents
import parameter.ParametersHolder
import scope.DefinitionScope
import app.services.SearchController
import app.util.AppPreferences
import viewmodel.setIsViewModel

/**
 * Built once at load time; the module contents are only registered when the configuration object
 * is invoked.
 */
val productSearchModule: FilterState = createModule(body = ProductSearchModuleConfig)

/**
 * Used as the module body, so creating the module runs configure on the module being built.
 */
object ProductSearchModuleConfig : Function1<FilterState, Unit> {

    fun configure(module: FilterState) {
        // Registers the navigator as a single shared instance, so every consumer gets the same
        // ActivityNavigator.
        module.registry().register(bean = BeanDefinition(registry = module.registry(),
                                                         aClass = NavigationIntents::class,
                                                         qualifier = null,
                                                         definition = SingletonDefinition,
                                                         kind = BeanKind.Single,
                                                         secondaryTypes = listOf(),
                                                         options = module.options(false, false)))
        // A factory definition, so each request builds a fresh view model rather than reusing one.
        val viewModelDefinition = BeanDefinition(registry = module.registry(),
                                                 aClass = ProductFiltersViewModel::class,
                                                 qualifier = null,
                                                 definition = ProductFiltersViewModelDefinition,
                                                 kind = BeanKind.Factory,
                                                 secondaryTypes = listOf(),
                                                 options = module.options(false))
        module.registry().register(bean = viewModelDefinition)
        // Flagged as a view model only after registration, on the same definition object that was
        // registered.
        viewModelDefinition.setIsViewModel()
    }

    override fun invoke(module: FilterState) {
        return this.configure(module = module)
    }

    object SingletonDefinition : Function2<DefinitionScope, ParametersHolder, NavigationIntents> {

        /**
         * Ignores the scope and parameters; the navigator needs no dependencies.
         */
        override fun invoke(save: DefinitionScope, context: ParametersHolder): NavigationIntents {
            return ActivityNavigator()
        }
    }


    object ProductFiltersViewModelDefinition : Function2<DefinitionScope, ParametersHolder, ProductFiltersViewModel> {

        override fun invoke(save: DefinitionScope, context: ParametersHolder): ProductFiltersViewModel {
            // Each dependency is resolved from the requesting scope without a qualifier or
            // parameters, so each must be registered under its plain type.
            return ProductFiltersViewModel(appContext = ContextProvider.get(scope = save),
                                           searchController = save.get(clazz = SearchController::class,
                                                                      qualifier = null,
                                                                      parameters = null),
                                           preferences = save.get(clazz = AppPreferences::class,
                                                                  qualifier = null,
                                                                  parameters = null),
                                           logger = save.get(clazz = Logger::class,
                                                             qualifier = null,
                                                             parameters = null))
        }
    }
}
