/*
 * Describes a property read without a receiver, callable with no arguments, with an optional
 * getter and a delegate object.
 */
package reflection

interface ValueProperty<V : Any?> : PropertyLike<V>, () -> V {
    val delegate: Any?
    val getter: Getter<V>?

    fun get(): V
    interface Getter<V : Any?> : PropertyLike.Accessor<V>, () -> V
}
