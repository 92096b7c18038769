/*
 * Attaches a string-keyed property map to each Koin BeanDefinition through one shared weak map,
 * and uses that map to flag view-model definitions.
 */
package viewmodel

import org.koin.core.definition.BeanDefinition
import java.util.WeakHashMap

/**
 * Koin 3 definitions carry no property map of their own, so each definition's properties are kept
 * here, for as long as the definition lives.
 */
private val definitionProperties = WeakHashMap<BeanDefinition<*>, MutableMap<String, Any>>()

/**
 * Weak keys let a map be collected together with its definition. Running getOrPut under the lock
 * means the first call creates the map and every later call returns that same map.
 */
val BeanDefinition<*>.properties: MutableMap<String, Any>
    get() = synchronized(definitionProperties) { definitionProperties.getOrPut(this) { HashMap() } }

/**
 * Extension function to mark a BeanDefinition as a ViewModel.
 */
fun BeanDefinition<*>.setIsViewModel() {
    // Stores a true flag under the key isViewModel in the definition's properties map.
    properties.set("isViewModel", true)
}
