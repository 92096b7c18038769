/*
 * Declares one callback, bind, which receives a single GenericModuleData and returns nothing.
 */
package app.dashboard

import com.selveno.domain.models.genericLayout.GenericModuleData

/**
 * A home-feed row that renders the server module data it is bound to (the claims dashboard card).
 */
interface ModuleBinder {
    fun bind(genericModuleData: GenericModuleData)
}
