/*
 * Tells DiffUtil that flagged items are the same row when ids match, and unchanged only when
 * wholly equal.
 */
package app.list

import androidx.recyclerview.widget.DiffUtil
import model.FlaggedItem

class FlaggedDiffCallback : DiffUtil.ItemCallback<FlaggedItem>() {
    override fun areItemsTheSame(oldItem: FlaggedItem, newItem: FlaggedItem): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: FlaggedItem, newItem: FlaggedItem): Boolean {
        return oldItem == newItem
    }
}
