/*
 * Gives callers that hold a Java Class access to the global Koin container, exposing static
 * methods to Java through @JvmStatic. The eager methods (get, getService) and the lazy ones
 * (inject, lazyService, lazyGet, lazyResolve) all go through resolve, which looks the type up in
 * GlobalContext. Koin must be started before any resolution happens; the lazy methods only put
 * this off until the first access of their value.
 */
package koin.locator

import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

object ServiceLocator {

    @JvmStatic
    fun getDefaultKoin(): Koin = GlobalContext.get()

    @JvmStatic
    operator fun <T> get(clazz: Class<T>): T {
        return resolve(clazz)
    }

    @JvmStatic
    fun <T> inject(clazz: Class<T>): Lazy<T> = lazyGet(clazz)

    @JvmStatic
    fun <T> getService(clazz: Class<T>): T = resolve(clazz)

    @JvmStatic
    @JvmName("lazy")
    fun <T> lazyService(clazz: Class<T>): Lazy<T> = lazyGet(clazz)

    /**
     * Kotlin form of get: the type comes from the expected type, as in `val x: Foo = ServiceLocator.get()`.
     */
    inline fun <reified T : Any> get(): T = get(T::class.java)

    @JvmStatic
    fun <T> lazyGet(clazz: Class<T>): Lazy<T> {
        // NONE mode does no synchronization, so the first access of the value should happen on a
        // single thread.
        return lazy(LazyThreadSafetyMode.NONE) {
            resolve(clazz)
        }
    }

    /**
     * Qualifier and parameters default to null, so every path except lazyResolve resolves by type
     * alone.
     */
    @JvmStatic
    fun <T> resolve(clazz: Class<T>, qualifier: Qualifier? = null, parameters: (() -> ParametersHolder)? = null): T {
        // Koin looks definitions up by KClass, so the Java Class is converted first.
        val cl = (clazz as Class<*>).kotlin
        return getDefaultKoin().get<T>(cl, qualifier, parameters) as? T
                ?: (getDefaultKoin().get<T>(cl, qualifier, parameters) as T)
    }
    @JvmStatic
    fun <T> lazyResolve(
        clazz: Class<T>, qualifier: Qualifier? = null,
        parameters: (() -> ParametersHolder)? = null
    ): Lazy<T> {
        return lazy(LazyThreadSafetyMode.NONE) {
            resolve(clazz, qualifier, parameters)
        }
    }
}
