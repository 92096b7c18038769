/*
 * getFullName returns a KClass's Java name from a ConcurrentHashMap cache, calling saveCache on a
 * miss to store it.
 */
package app.reflect

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/** Cached Java class names by KClass. */
private val cache: MutableMap<KClass<*>, String> = ConcurrentHashMap()

fun KClass<*>.getFullName(): String = cache[this] ?: saveCache()

fun KClass<*>.saveCache(): String {
    java.name.also { name ->
        cache[this] = name
        return name
    }
}
