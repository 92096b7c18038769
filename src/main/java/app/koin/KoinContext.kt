/*
 * Contract for starting a Koin application once and retrieving its instance.
 */
package app.koin

import org.koin.core.Koin
import org.koin.core.KoinApplication

public interface KoinContext {
    public fun start(koinApplication: KoinApplication)
    public fun get(): Koin
}
