package di.instance

import core.Koin
import parameter.ParametersHolder
import parameter.emptyParametersHolder
import scope.DefinitionScope

/**
 * When no provider is given, parameters fall back to an empty holder rather than null.
 */
class InstanceContext(koin: Koin, val scope: DefinitionScope, private val parametersProvider: (() -> ParametersHolder)? = null) {
    /**
     * The provider runs once, at construction, not on each read.
     */
    val parameters: ParametersHolder = parametersProvider?.invoke() ?: emptyParametersHolder()
}
