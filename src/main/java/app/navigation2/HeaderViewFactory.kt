package app.navigation2

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

/**
 * Supplies the header row's view holder and the intent opened from it.
 */
interface HeaderViewFactory {
    fun getIntent(): Intent
    fun createViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        lifecycleOwner: LifecycleOwner,
        activity: Activity
    ): RecyclerView.ViewHolder
}
