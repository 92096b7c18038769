package app.viewmodel

import gn.BeanDefinition

/**
 * Applies the ViewModel property to the BeanDefinition
 */
fun BeanDefinition<*>.setIsViewModel() {
    // Marks this definition with an "isViewModel" flag so readers of the bean properties can
    // single it out.
    properties.set("isViewModel", true)
}
