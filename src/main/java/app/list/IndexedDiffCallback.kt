/*
 * Lets DiffUtil treat feed items with the same id as one row, and rebind that row when any field
 * differs.
 */
package app.list

import androidx.recyclerview.widget.DiffUtil
import model.FeedItem

class IndexedDiffCallback : DiffUtil.ItemCallback<FeedItem>() {
    override fun areItemsTheSame(oldItem: FeedItem, newItem: FeedItem): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: FeedItem, newItem: FeedItem): Boolean {
        return oldItem == newItem
    }
}
