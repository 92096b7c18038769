/*
 * Declares a lifecycle contract of two calls, start and stop, both returning nothing.
 */
package app.api

interface Listener {
    fun start()
    fun stop()
}
