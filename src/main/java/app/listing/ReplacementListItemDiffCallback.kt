/*
 * Matches replacement rows for DiffUtil, headers by title and parts by itemId, and a header never
 * matches a part. Contents are compared by data-class equality, so a part with the same itemId but
 * changed fields is rebound rather than removed and reinserted.
 */
package app.listing

import androidx.recyclerview.widget.DiffUtil
import app.listing.ReplacementListItem.ReplacementHeaderItem
import app.listing.ReplacementListItem.ReplacementPartItem

class ReplacementListItemDiffCallback : DiffUtil.ItemCallback<ReplacementListItem>() {
	
	override fun areItemsTheSame(oldItem: ReplacementListItem, newItem: ReplacementListItem): Boolean {
		return when (oldItem) {
			is ReplacementHeaderItem -> newItem is ReplacementHeaderItem && oldItem.title == newItem.title
			is ReplacementPartItem -> newItem is ReplacementPartItem && oldItem.replacementPart.itemId == newItem.replacementPart.itemId
		}
	}
	
	override fun areContentsTheSame(oldItem: ReplacementListItem, newItem: ReplacementListItem): Boolean {
		return oldItem == newItem
	}
}
