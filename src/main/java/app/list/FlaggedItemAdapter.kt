/*
 * Shows flagged items in a RecyclerView, with one summary row per holder, and lets ListAdapter
 * diff submitted lists through FlaggedDiffCallback. On each bind, the holder learns whether
 * another row follows its own.
 */
package app.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemSummaryBinding
import model.FlaggedItem
import app.ui.viewholder.SmsViewHolder

class FlaggedItemAdapter : ListAdapter<FlaggedItem, RecyclerView.ViewHolder>(FlaggedDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SmsViewHolder(
            parent.context,
            ItemSummaryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val smsCommentViewHolder = (holder as SmsViewHolder)
        val item = getItem(position)
        // This is false only for the last row; with 3 items, position 2 gets false.
        val nonTerminalPosition = position != itemCount - 1
        smsCommentViewHolder.bind(item, nonTerminalPosition)
    }
}
