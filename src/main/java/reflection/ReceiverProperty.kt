/*
 * Describes a property read from a receiver, callable as a function from receiver to value, with a
 * getter of the same shape.
 */
package reflection

interface ReceiverProperty<T : Any, V : Any?> : PropertyLike<V>, (T) -> V {
    val getter: Getter<T, V>
    fun get(receiver: T): V

    interface Getter<T : Any?, V : Any?> : PropertyLike.Accessor<V>, (T) -> V
}
