/*
 * Declares a read-only string for types that wrap one string.
 */
package app.model.value

interface NamedValue {
    val value: String
}
