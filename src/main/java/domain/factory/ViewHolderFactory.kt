/*
 * One method turns an inflated item View into a RecyclerView.ViewHolder. It is given a
 * LifecycleOwner, an optional Activity and the module's data, which may also be null.
 */
package domain.factory

import android.app.Activity
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.selveno.domain.models.genericLayout.GenericModuleData

/**
 * Builds the view holder of a data-driven home module.
 */
interface ViewHolderFactory {
    fun createModuleViewHolder(
        view: View,
        lifecycleOwner: LifecycleOwner,
        activity: Activity?,
        genericModuleData: GenericModuleData?
    ): RecyclerView.ViewHolder
}
