/*
 * Lists feed items in summary rows, diffed by IndexedDiffCallback. Each holder gets a one-based
 * index and a flag saying whether another row follows.
 */
package app.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemSummaryBinding
import model.FeedItem
import app.ui.viewholder.CommentViewHolder

class IndexedItemAdapter : ListAdapter<FeedItem, RecyclerView.ViewHolder>(IndexedDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CommentViewHolder(
            parent.context,
            ItemSummaryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val commentViewHolder = (holder as CommentViewHolder)
        val item = getItem(position)
        val nonTerminalPosition = position != itemCount - 1
        // position + 1 makes the shown number one-based, so position 0 appears as 1; the last row
        // also gets false as its flag.
        commentViewHolder.bind(item, position + 1, nonTerminalPosition)
    }
}
