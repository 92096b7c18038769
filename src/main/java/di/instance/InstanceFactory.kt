/*
 * Subclasses decide in get whether to reuse or create an instance, and release is left to them.
 * createInstance runs the definition's lambda with the request's scope and parameters.
 */
package di.instance

import org.koin.core.Koin
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Callbacks

/**
 * Base of the instance factories: creates instances from the bean definition, in the scope and
 * with the parameters of the request.
 */
abstract class InstanceFactory<T>(private val koin: Koin, private val beanDefinition: BeanDefinition<T>) {

    fun beanDefinition(): BeanDefinition<T> = beanDefinition

    open fun createInstance(context: InstanceContext): T {
        return beanDefinition.definition.invoke(context.scope, context.parameters)
    }

    abstract fun get(context: InstanceContext): T

    abstract fun release()
}

/**
 * The definition's callbacks, which hold what runs when an instance is released.
 */
fun <T> BeanDefinition<T>.options(): Callbacks<T> = callbacks

/**
 * Exposes the definition's Koin onClose callback, or null when the definition set none.
 */
fun <T> Callbacks<T>.onRelease(): ((T?) -> Unit)? = onClose
