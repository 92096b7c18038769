/*
 * Exposes the Koin module from warranty.di so that Java code can read it as a static field.
 */
package app.claimsettings

import org.koin.core.module.Module

/**
 * The partner-warranty claim view models as one of the brand modules the app starts with.
 */
object ClaimSettings {
    @JvmField
    val settings: Module = warranty.di.module
}
