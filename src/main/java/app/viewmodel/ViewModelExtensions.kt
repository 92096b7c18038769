package app.viewmodel

import org.koin.core.definition.BeanDefinition
import viewmodel.properties

/**
 * Applies the ViewModel property to the BeanDefinition
 */
fun BeanDefinition<*>.setIsViewModel() {
    // Marks this definition with an "isViewModel" flag so readers of the bean properties can
    // single it out.
    properties.set("isViewModel", true)
}
