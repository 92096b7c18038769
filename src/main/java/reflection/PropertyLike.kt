/*
 * Adds const and lateinit flags to an invocable property and nests an Accessor that is
 * function-like over the value.
 */
package reflection

interface PropertyLike<V : Any?> : Invocable<V> {
    val isConst: Boolean
    val isLateinit: Boolean
    interface Accessor<V : Any?> : FunctionLike<V>
}
