/*
 * Looks up elements by typed key; each Element is itself a CoroutineContext.
 */
package coroutines

interface CoroutineContext {
    operator fun <E : Element> get(key: Key<E>): E?

    interface Key<E : Element>
    interface Element : CoroutineContext
}
