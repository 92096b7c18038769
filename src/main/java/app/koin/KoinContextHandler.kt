/*
 * Keeps one process-wide KoinContext. register must run exactly once, before start: a second
 * register throws IllegalStateException, and so does a start with nothing registered.
 */
package app.koin

import org.koin.core.KoinApplication

/**
 * Holds the KoinContext that startKoin registers, and starts applications through it.
 */
object KoinContextHandler {
    private var context: KoinContext? = null

    fun register(koinContext: KoinContext) = synchronized(this) {
        check(context == null) { "A KoinContext is already registered" }
        context = koinContext
    }

    fun start(koinApplication: KoinApplication) {
        getContext().start(koinApplication)
    }

    private fun getContext(): KoinContext = checkNotNull(context) { "No KoinContext registered" }
}
