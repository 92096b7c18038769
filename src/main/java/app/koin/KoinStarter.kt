/*
 * Registers the given context with KoinContextHandler, creates an application and starts it there.
 * It then applies the declaration and creates eager instances only after the declaration has run.
 */
package app.koin

import org.koin.core.KoinApplication

/**
 * Start a Koin Application as StandAlone.
 */
fun startKoin(
    koinContext: KoinContext = DefaultKoinContext(),
    appDeclaration: KoinApplication.() -> Unit
): KoinApplication {
    val currentContext = KoinContextHandler
    currentContext.register(koinContext)
    val koinApplication = KoinApplication.init()
    currentContext.start(koinApplication)
    appDeclaration(koinApplication)
    koinApplication.koin.createEagerInstances()
    return koinApplication
}
