package app.koin

import en.Koin
import en.KoinApplication

/**
 * In DefaultKoinContext a second start throws, and get fails before start.
 */
public interface KoinContext {
    public fun start(koinApplication: KoinApplication)
    public fun get(): Koin
}
