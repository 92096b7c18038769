/*
 * Holds the views of one filter option row: the title, the count, a checkbox and a radio button.
 */
package app.productsearch.filter

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.recyclerview.widget.RecyclerView
import res.ViewId

/**
 * All four lookups run once, when the holder is built, and each ID must exist in the row layout,
 * because a null lookup fails the non-null property.
 */
class FilterItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val title: TextView = itemView.findViewById(ViewId.tv_filter_item_title)
    val quantity: TextView = itemView.findViewById(ViewId.tv_item_quantity)
    val checkBox: AppCompatCheckBox = itemView.findViewById(ViewId.cbSelection)
    val radioButton: AppCompatRadioButton = itemView.findViewById(ViewId.rbSelection)
}
