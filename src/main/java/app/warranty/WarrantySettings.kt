/*
 * Builds the module from app.di8.getModule() once, on first access, and @JvmField lets Java read
 * it as a static field.
 */
package app.warranty

import org.koin.core.module.Module

/**
 * The partner-warranty use cases as one of the brand modules the app starts with.
 */
object WarrantySettings {
    @JvmField
    val settings: Module = app.di8.getModule()
}
