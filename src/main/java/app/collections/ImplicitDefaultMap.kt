/*
 * Map type whose getImplicit answers the lookups that getOrImplicitDefault hands to it.
 */
package app.collections

internal interface ImplicitDefaultMap<K, V> : Map<K, V>, kotlin.jvm.internal.markers.KMappedMarker {
    fun getImplicit(key: K): V
}
