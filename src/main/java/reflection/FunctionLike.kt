/*
 * Adds function modifier flags to Invocable and makes the type a Kotlin Function with the same
 * result.
 */
package reflection

interface FunctionLike<R> : Invocable<R>, Function<R> {
    val isExternal: Boolean
    val isInfix: Boolean
    val isInline: Boolean
    val isOperator: Boolean
    override val isSuspend: Boolean
}
