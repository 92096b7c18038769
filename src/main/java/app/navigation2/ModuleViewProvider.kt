/*
 * Describes one kind of list module: its view type and layout id, whether it is enabled, how to
 * build its view holder, either from the module API or with a click listener, and which intent it
 * opens for a given type, by default, or as a fallback.
 */
package app.navigation2

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.api.GenericModuleApi

interface ModuleViewProvider {
    fun getViewType(): Int
    fun getLayoutResId(): Int
    fun isEnabled(): Boolean

    fun createViewHolder(view: View, moduleApi: GenericModuleApi): RecyclerView.ViewHolder
    fun createClickableViewHolder(view: View, listener: View.OnClickListener): RecyclerView.ViewHolder

    fun createIntentFor(type: String): Intent
    fun createDefaultIntent(): Intent
    fun createFallbackIntent(): Intent
}
