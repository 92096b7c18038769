package koin.locator

object ServiceLocator {

    /**
     * Fetched on every call, never cached in this object.
     */
    @JvmStatic
    fun getDefaultKoin(): en.a_2 = fn.d_2.a()

    @JvmStatic
    fun <T> get(clazz: Class<T>): T {
        return resolve(clazz)
    }

    @JvmStatic
    fun <T> lazyGet(clazz: Class<T>): Lazy<T> {
        // Resolution waits for first access; NONE adds no locking, so concurrent first access is
        // undefined.
        return lazy(LazyThreadSafetyMode.NONE) {
            resolve(clazz)
        }
    }

    @JvmStatic
    fun <T> resolve(clazz: Class<T>, qualifier: ln.a_2? = null, parameters: (() -> kn.a_2)? = null): T {
        val cl = clazz.kotlin
        return getDefaultKoin().d(cl, qualifier, parameters) as? T
                ?: (getDefaultKoin().d(cl, qualifier, parameters) as T)
    }
    @JvmStatic
    fun <T> lazyResolve(
        clazz: Class<T>, qualifier: ln.a_2? = null,
        parameters: (() -> kn.a_2)? = null
    ): Lazy<T> {
        return lazy(LazyThreadSafetyMode.NONE) {
            resolve(clazz, qualifier, parameters)
        }
    }
}
