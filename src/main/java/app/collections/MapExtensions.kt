/*
 * Looks up a key, deferring to the map's own getImplicit when it has one, otherwise throwing for
 * an absent key.
 */
package app.collections

import java.util.NoSuchElementException

@Suppress("UNCHECKED_CAST")
internal fun <K, V> Map<K, V>.getOrImplicitDefault(key: K): V {
    if (this is ImplicitDefaultMap<*, *>) {
        return (this as ImplicitDefaultMap<K, V>).getImplicit(key)
    }
    val value = get(key)
    // A stored null is a present key, so null-valued entries return null and do not throw.
    if (value == null && !containsKey(key)) {
        throw NoSuchElementException("Key $key is missing in the map.")
    }
    return value as V
}
