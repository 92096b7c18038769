/*
 * Lists replacement parts under section headers and diffs list updates with
 * ReplacementListItemDiffCallback. Every part row holder receives the same replacementSubject, so
 * a subscriber to that one subject sees what any row sends. When rows emit is decided by
 * ReplacementPartViewHolder.
 */
package app.listing

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.claims.RheemReplacementPart as ReplacementPart
import app.ui.binding.HeaderBinding
import app.ui.binding.LabelBinding
import app.listing.ReplacementListItem.ReplacementHeaderItem
import app.listing.ReplacementListItem.ReplacementPartItem
import app.ui.viewholders.ReplacementPartViewHolder
import app.ui.viewholders.TitleViewHolder
import io.reactivex.subjects.BehaviorSubject

class ReplacementPartAdapter : ListAdapter<ReplacementListItem, RecyclerView.ViewHolder>(ReplacementListItemDiffCallback()) {
	
	/**
	 * Created with no value, so subscribers receive nothing until the first emission, and after
	 * that they get the latest value as soon as they subscribe.
	 */
	val replacementSubject = BehaviorSubject.create<ReplacementPart>()
	
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val item = getItem(position)
		when (item) {
			is ReplacementHeaderItem -> (holder as TitleViewHolder).setTitle(item.title)
			is ReplacementPartItem  -> (holder as ReplacementPartViewHolder).bind(item.replacementPart)
		}
	}
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		// Any type other than 1 becomes a part row, so both 2 and any unknown number get the label
		// layout.
		return if (viewType == 1) TitleViewHolder(HeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false))
		else ReplacementPartViewHolder(LabelBinding.inflate(LayoutInflater.from(parent.context), parent, false), replacementSubject)
	}
	
	override fun getItemViewType(position: Int): Int {
		return getItem(position).type
	}
}
