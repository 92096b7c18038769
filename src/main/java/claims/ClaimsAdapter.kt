/*
 * Shows cases in a RecyclerView, diffing list updates with ClaimDiffCallback. Each row is inflated
 * from CaseItemBinding and bound through CaseViewHolder with a 1-based index and a flag that turns
 * the divider on or off.
 */
package claims

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.CaseDetailsResponse as CaseItemBinding
import app.cases.RateTechnicalSupportResponseMapper as CaseViewHolder
import model.CaseItem

class ClaimsAdapter :
    ListAdapter<CaseItem, RecyclerView.ViewHolder>(ClaimDiffCallback()) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val caseItem = getItem(position)
        // Compares against the last item by equality: with three distinct items, positions 0 and 1
        // get a divider and position 2 does not.
        val shouldShowDivider = caseItem != getItem(itemCount - 1)
        (holder as CaseViewHolder).bind(
            raldalixCase = caseItem,
            index = position + 1,
            showLineBreak = shouldShowDivider
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        CaseViewHolder(
            parent.context,
            itemViewBinding = CaseItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
}
