/*
 * Exposes Kotlin's COROUTINE_SUSPENDED marker through a static accessor callable from Java.
 */
package coroutines

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

internal open class CoroutineSupport : CoroutineSupportBase() {  

    companion object {
        @JvmStatic
        fun suspendedMarker(): Any? = COROUTINE_SUSPENDED
    }
}
