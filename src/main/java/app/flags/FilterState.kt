package app.flags

import modules.ModuleRegistry
import options.CreationOptions

/**
 * Flag state that builds [CreationOptions] from the constructor flags
 * combined with the per-call overrides.
 */
class FilterState(
    private val forceFirstTabFlag: Boolean,
    private val forceSecondTabFlag: Boolean
) {
    val registry = ModuleRegistry.create()

    val items = ArrayList<ModuleRegistry>()

    var flag: Boolean = false

    fun creationOptions(
        forceSecondTab: Boolean,
        forceFirstTab: Boolean = false
    ): CreationOptions {
        // Each flag is ORed with its override, so a constructor flag set to true can't be turned
        // off by a call; for example, forceFirstTabFlag true with forceFirstTab false still gives
        // true.
        return CreationOptions(
            forceFirstTabFlag || forceFirstTab,
            forceSecondTabFlag || forceSecondTab
        )
    }
}
