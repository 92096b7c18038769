/*
 * Wraps one string as a NamedValue whose equality, hash and text come from that string.
 */
package app.model.value

class StringValue(override val value: String): NamedValue {
    override fun toString(): String = value

    /**
     *  Define equality by comparing the values.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || (other is StringValue && this.value == other.value)
    }

    /**
     * Matches equals, so equal values share a hash.
     */
    override fun hashCode(): Int {
        return value.hashCode()
    }
}
