/*
 * Shows activity history items in detail rows and diffs submitted lists with ItemDiffCallback, so
 * only changed rows rebind. Each holder also learns whether its row is the last one.
 */
package app.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemDetailBinding
import model.ActivityItem
import app.ui.viewholder.CaseActivityHistoryViewHolder

class ItemAdapter : ListAdapter<ActivityItem, RecyclerView.ViewHolder>(ItemDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CaseActivityHistoryViewHolder(
            parent.context,
            ItemDetailBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates this holder type.
        val itemDetailViewHolder = (holder as CaseActivityHistoryViewHolder)
        val item = getItem(position)
        // In a single-item list this is false, so position 0 counts as the last row.
        val nonTerminalPosition = position != itemCount - 1
        itemDetailViewHolder.bind(item, nonTerminalPosition)
    }
}
