/*
 * A two-argument bind: besides its own GenericModuleData, an implementation receives the whole
 * SuccessGenericLayout, so it can look beyond its own module.
 */
package app.dashboard

import com.selveno.domain.models.genericLayout.GenericModuleData
import com.selveno.domain.models.genericLayout.SuccessGenericLayout

/**
 * A home-feed card that binds its own module's data and reads the rest of the page layout (the
 * footer card of view type 173).
 */
interface ModuleLayoutBinder {
    fun bind(genericModuleData: GenericModuleData, landingPageLayout: SuccessGenericLayout)
}
