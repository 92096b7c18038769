/*
 * Holds the views of one filter group header: its title, an arrow image, and a nested RecyclerView
 * for the group's options.
 */
package app.productsearch.filter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import res.ViewId

class FilterTypeViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val title: TextView = itemView.findViewById(ViewId.tv_filter_type_title)
    val arrow: ImageView = itemView.findViewById(ViewId.ib_arrow)
    val itemsList: RecyclerView = itemView.findViewById(ViewId.lv_filter_items)
}
