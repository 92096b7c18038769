/*
 * Shows case documents in avatar rows diffed by SubjectDiffCallback. Every holder receives the
 * adapter's single relay, which is public so callers can subscribe to it.
 */
package app.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemAvatarBinding
import model.CaseDocument
import app.rx.RelaySubject
import app.ui.viewholder.DocumentViewHolder

class SubjectItemAdapter : ListAdapter<CaseDocument, RecyclerView.ViewHolder>(SubjectDiffCallback()) {

    /**
     * This relay is created once per adapter and passed to each holder at creation, so all rows
     * share the same instance.
     */
    val subject = RelaySubject.create<CaseDocument>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DocumentViewHolder(
            parent.context,
            ItemAvatarBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            subject
        )
    }

    /**
     * The holder gets only the item here, with no last-row flag.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemDetailViewHolder = (holder as DocumentViewHolder)
        val item = getItem(position)
        itemDetailViewHolder.bind(item)
    }
}
