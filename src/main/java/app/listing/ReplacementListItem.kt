/*
 * Models the rows of ReplacementPartAdapter as headers (type 1) or parts (type 2). The number
 * becomes the view type, which onCreateViewHolder checks against 1.
 */
package app.listing

import app.claims.RheemReplacementPart as ReplacementPart

sealed class ReplacementListItem(val type: Int) {
	data class ReplacementHeaderItem(val title: String) : ReplacementListItem(1) {
		override fun toString() = "Header(title=$title)"
	}
	
	data class ReplacementPartItem(val replacementPart: ReplacementPart) : ReplacementListItem(2) {
		override fun toString() = "RheemReplacementPartItem(replacementPart=$replacementPart)"
	}
}
