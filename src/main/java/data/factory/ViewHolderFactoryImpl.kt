/*
 * Every call builds a DalratroStatusViewHolder, whatever the view or module data, and passes the
 * lifecycle owner and module data through unchanged.
 */
package data.factory

import android.app.Activity
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.dalratro.pickup.DalratroStatusViewHolder
import com.selveno.domain.models.genericLayout.GenericModuleData
import domain.factory.ViewHolderFactory

/**
 * The data-driven module of the home feed is the curbside pickup ("dalratro") status card.
 */
class ViewHolderFactoryImpl : ViewHolderFactory {
    override fun createModuleViewHolder(
        view: View,
        lifecycleOwner: LifecycleOwner,
        activity: Activity?,
        genericModuleData: GenericModuleData?
    ): RecyclerView.ViewHolder {
        // Callers must pass a non-null activity; the as Activity cast throws on null.
        return DalratroStatusViewHolder(view, lifecycleOwner, activity as Activity, genericModuleData)
    }
}
