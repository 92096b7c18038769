/*
 * Models the rows of FilterableItemAdapter. Each subtype's fixed number (0 placeholder, 1 header,
 * 2 failed part) serves as the adapter's view type.
 */
package app.listing

import app.claims.RheemFailedPart as FailedPart

sealed class ListItem(val type: Int) {
	
	object PlaceholderListItem : ListItem(0)
	
	data class HeaderListItem(val title: String) : ListItem(1) {
		override fun toString() = "Header(title=$title)"
	}
	
	data class FailedPartListItem(val failedPart: FailedPart) : ListItem(2) {
		override fun toString() = "RheemFailedPartItem(failedPart=$failedPart)"
	}
}
