/*
 * Holds a single Koin instance. start may succeed only once, with a lock guarding the check and
 * the assignment. get throws IllegalStateException until start has run.
 */
package app.koin

import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.error.KoinAppAlreadyStartedException

public class DefaultKoinContext : KoinContext {
    private var _koin: Koin? = null

    public override fun start(koinApplication: KoinApplication): Unit = synchronized(this) {
        val koin = _koin
        // A second start throws instead of replacing the running instance.
        if (koin != null) {
            throw KoinAppAlreadyStartedException("A Koin Application has already been started")
        }
        _koin = koinApplication.koin
    }

    override fun get(): Koin = checkNotNull(_koin) { "KoinApplication has not been started" }
}
