/*
 * A callback that receives a value or a failure of type T, along with its context.
 */
package coroutines

interface Continuation<in T> {
    val context: CoroutineContext

    fun resumeWith(result: Result<T>)
}
