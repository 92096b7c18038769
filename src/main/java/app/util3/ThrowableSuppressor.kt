/*
 * Attaches one throwable as suppressed to another through reflection, using a Method found once
 * and cached in a holder object.
 */
package app.util3

import java.lang.reflect.Method

internal open class ThrowableSuppressor {

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // The holder object is initialised on first access, so the reflective lookup runs once.
        val method = AddSuppressedMethodHolder.ADD_SUPPRESSED_METHOD
        // When the method was not found, this call does nothing.
        method?.invoke(cause, exception)
    }

    // Looked up by reflection; stays null when the runtime has no Throwable.addSuppressed(Throwable).
    private object AddSuppressedMethodHolder {
        @JvmField
        val ADD_SUPPRESSED_METHOD: Method?

        init {
            var addSuppressedMethod: Method? = null
            val list  = Throwable::class.java.methods
            for (m in list) {
                // Only the overload that takes exactly one Throwable parameter matches.
                if (m.name == "addSuppressed" && m.parameterTypes.singleOrNull() == Throwable::class.java) {
                    addSuppressedMethod = m
                    break
                }
            }
            ADD_SUPPRESSED_METHOD = addSuppressedMethod

            for (m in list) {
                if (m.name == "getSuppressed") {
                    break
                }
            }
        }
    }
}
