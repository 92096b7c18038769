/*
 * Matches activity items by id for DiffUtil and treats a row as changed whenever the two items are
 * not equal.
 */
package app.list

import androidx.recyclerview.widget.DiffUtil
import model.ActivityItem

class ItemDiffCallback : DiffUtil.ItemCallback<ActivityItem>() {
    override fun areItemsTheSame(oldItem: ActivityItem, newItem: ActivityItem): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: ActivityItem, newItem: ActivityItem): Boolean {
        return oldItem == newItem
    }
}
