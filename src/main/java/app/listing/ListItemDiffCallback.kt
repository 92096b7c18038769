/*
 * Tells DiffUtil which rows are the same entry: headers match by title, failed parts by
 * componentItemNumber, and placeholders always match each other.
 */
package app.listing

import androidx.recyclerview.widget.DiffUtil
import app.listing.ListItem.FailedPartListItem
import app.listing.ListItem.HeaderListItem
import app.listing.ListItem.PlaceholderListItem

class ListItemDiffCallback : DiffUtil.ItemCallback<ListItem>() {
	
	override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
		return when (oldItem) {
			is HeaderListItem -> newItem is HeaderListItem && oldItem.title == newItem.title
			is FailedPartListItem -> newItem is FailedPartListItem && oldItem.failedPart.componentItemNumber == newItem.failedPart.componentItemNumber
			is PlaceholderListItem -> newItem is PlaceholderListItem
		}
	}
	
	override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
		// Data-class equality compares every constructor property, so a part with the same number
		// but changed fields is rebound in place.
		return oldItem == newItem
	}
}
