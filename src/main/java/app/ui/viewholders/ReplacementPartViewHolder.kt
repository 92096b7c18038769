/*
 * Shows one replacement part in a label row and pushes the part into a shared Subject when the row
 * is tapped, so subscribers learn which part was picked.
 */
package app.ui.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.claims.RheemReplacementPart as ReplacementPart
import app.ui.binding.LabelBinding
import io.reactivex.subjects.Subject

class ReplacementPartViewHolder(private val itemViewBinding: LabelBinding, private val isPartSelected: Subject<ReplacementPart>): RecyclerView.ViewHolder(itemViewBinding.root) {

    private fun onPartClicked(rheemReplacementPart: ReplacementPart, view: View) {
        isPartSelected.onNext(rheemReplacementPart)
    }

    fun bind(rheemReplacementPart: ReplacementPart) {
        // Uses pmfItem when the description is empty.
        val title = if (rheemReplacementPart.description.isNotEmpty()) rheemReplacementPart.description else rheemReplacementPart.pmfItem
        itemViewBinding.messageText.text = title
        // Each bind replaces the listener, so a recycled row reports the part it currently shows.
        itemViewBinding.rootContent.setOnClickListener { onPartClicked(rheemReplacementPart, it) }
    }

}
