/*
 * Declares one callback that takes a parameter map that may be null.
 */
package app.api

interface MapConsumer {
    fun applyParams(params: Map<String, String>?)
}
