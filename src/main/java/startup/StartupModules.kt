/*
 * Declares a Koin module that binds two singletons by interface: the session refresh as
 * SubscriptionCompletable and the auth flag setter as BooleanCallback, each built from a
 * dependency resolved by get().
 */
package startup

import app.account.usecase.BooleanCallback
import app.account.usecase.SubscriptionCompletable
import auth.usecase.AuthFlagSetter
import auth.usecase.SessionRefreshUseCase
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * What the splash screen runs at start: the session refresh, and the flag that asks for a fresh
 * token when a guest session has to be renewed.
 */
object StartupModules {
    @JvmField
    val startupModule: Module = module {
        single<SubscriptionCompletable> { SessionRefreshUseCase(get()) }
        single<BooleanCallback> { AuthFlagSetter(get()) }
    }
}
