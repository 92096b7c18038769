package app.alnerix

/**
 * Simple provider for a boolean flag.
 */
fun interface BooleanProvider {
    /**
     * Each call returns the flag's current value.
     */
    operator fun invoke(): Boolean
}
