/*
 * Keeps one lazily created instance per definition. get locks on this factory, then returns the
 * cached value or creates and stores one. release passes the instance to the onRelease callback
 * and clears it, so the next get builds a fresh one.
 */
package di.instance

import org.koin.core.Koin
import org.koin.core.definition.BeanDefinition

class SingleInstanceFactory<T>(koin: Koin,
                               beanDefinition: BeanDefinition<T>) : InstanceFactory<T>(koin, beanDefinition) {
    private var instance: T? = null
    /**
     * Holds the same monitor as get; JVM monitors are reentrant, so calling it from inside get
     * does not deadlock. It builds only when nothing is cached and returns the cached value
     * otherwise.
     */
    override fun createInstance(context: InstanceContext): T {
        return synchronized(lock = this) {
            if (instance == null) super.createInstance(context = context)
            else instance ?: throw IllegalStateException("Single instance created couldn't return value")
        }
    }

    override fun release() {
        // The callback runs before the reference is cleared, so it still gets the live instance.
        this.beanDefinition().options().onRelease()?.invoke(this.instance)
        this.instance = null
    }

    override fun get(context: InstanceContext): T {
        synchronized(lock = this) {
            if (this.hasInstance()) {
                return this.instance ?: throw IllegalStateException("Single instance created couldn't return value")
            } else {
                // The new instance is stored before it is returned, so later calls find it through
                // hasInstance.
                this.instance = this.createInstance(context = context)
                return this.instance ?: throw IllegalStateException("Single instance created couldn't return value")
            }
        }
    }

    fun hasInstance(): Boolean {
        return this.instance != null
    }
}
