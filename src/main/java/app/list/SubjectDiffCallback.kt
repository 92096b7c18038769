/*
 * Matches case documents by id for DiffUtil and counts a row as changed when the two documents
 * differ by equality.
 */
package app.list

import androidx.recyclerview.widget.DiffUtil
import model.CaseDocument

class SubjectDiffCallback : DiffUtil.ItemCallback<CaseDocument>() {
    override fun areItemsTheSame(oldItem: CaseDocument, newItem: CaseDocument): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: CaseDocument, newItem: CaseDocument): Boolean {
        return oldItem == newItem
    }
}
