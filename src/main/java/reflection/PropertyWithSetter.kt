/*
 * Extends a value property with an optional setter, a Unit function that takes the new value.
 */
package reflection

interface PropertyWithSetter<V : Any?> : ValueProperty<V> {
    val setter: Setter<V>?

    interface Setter<V : Any?> : UnitFunction<V>, (V) -> Unit
}
