package app.collections

/**
 * Lookups via getImplicit return a value for keys the map does not contain.
 */
internal interface ImplicitDefaultMap<K, V> : Map<K, V>, zl.a_2 {
    fun getImplicit(key: K): V
}
