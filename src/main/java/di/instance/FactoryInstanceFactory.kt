/*
 * Builds a new instance on every get and keeps no reference to it, so release gives the onRelease
 * callback null instead of an object.
 */
package di.instance

import org.koin.core.Koin
import org.koin.core.definition.BeanDefinition

class FactoryInstanceFactory<T>(koin: Koin,
                                beanDefinition: BeanDefinition<T>) : InstanceFactory<T>(koin, beanDefinition) {
    override fun get(context: InstanceContext): T {
        return this.createInstance(context = context)
    }

    override fun release() {
        this.beanDefinition().options().onRelease()?.invoke(null)
    }
}
