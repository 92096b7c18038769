/*
 * Holds the scope and parameters for one instance creation. The provider runs once, at
 * construction; without one, an empty holder is used.
 */
package di.instance

import org.koin.core.Koin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder
import org.koin.core.scope.Scope

class InstanceContext(koin: Koin, val scope: Scope, private val parametersProvider: (() -> ParametersHolder)? = null) {
    val parameters: ParametersHolder = parametersProvider?.invoke() ?: emptyParametersHolder()
}
