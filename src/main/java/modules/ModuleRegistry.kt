/*
 * The private constructor leaves create() as the only way to get an instance, and the instance
 * holds no state.
 */
package modules

/**
 * A registry of module definitions, one per module state.
 */
class ModuleRegistry private constructor() {
    companion object {
        @JvmStatic
        fun create(): ModuleRegistry = ModuleRegistry()
    }
}
