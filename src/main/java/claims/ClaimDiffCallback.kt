/*
 * Lets a list diff treat cases with the same id as one row, and redraw that row when the two cases
 * are not equal.
 */
package claims

import androidx.recyclerview.widget.DiffUtil
import model.CaseItem

class ClaimDiffCallback : DiffUtil.ItemCallback<CaseItem>() {

    override fun areContentsTheSame(oldItem: CaseItem, newItem: CaseItem): Boolean =
        oldItem == newItem

    override fun areItemsTheSame(oldItem: CaseItem, newItem: CaseItem): Boolean =
        oldItem.id == newItem.id
}
