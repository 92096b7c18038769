package options

/**
 * How a definition is registered: created when the container starts, and allowed to replace an
 * earlier definition of the same type.
 */
data class CreationOptions(val createdAtStart: Boolean, val override: Boolean)
