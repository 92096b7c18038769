/*
 * A context element, found through its companion Key, that can wrap continuations and later
 * release wrapped ones.
 */
package coroutines

interface ContinuationInterceptor : CoroutineContext.Element {
    companion object Key : CoroutineContext.Key<ContinuationInterceptor>

    fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T>

    fun releaseInterceptedContinuation(continuation: Continuation<*>)
}
