package viewmodel

import org.koin.core.definition.BeanDefinition

/**
 * Extension function to mark a BeanDefinition as a ViewModel.
 */
fun BeanDefinition<*>.setIsViewModel() {
    // Stores a true flag under the key isViewModel in the definition's properties map.
    properties.set("isViewModel", true)
}
