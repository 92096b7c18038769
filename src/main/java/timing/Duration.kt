/*
 * Wraps a raw Long; ZERO is one shared instance for 0, exposed as a static field.
 */
package timing

/**
 * A raw duration value as the time marks encode it.
 */
class Duration(val rawValue: Long) {
    companion object {
        @JvmField
        val ZERO = Duration(0L)
    }
}
