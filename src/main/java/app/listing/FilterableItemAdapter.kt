/*
 * Shows a list that mixes a search bar, section titles and failed-part rows, and hands list
 * updates to ListAdapter, which diffs them with ListItemDiffCallback. getItemViewType returns each
 * item's type number, onCreateViewHolder picks a layout from that number, and onBindViewHolder
 * casts the holder to the class that number produced. ListItem's numbers and the branches here
 * must therefore stay in step. All part rows share loadingSubject, and onViewRecycled releases the
 * subscriptions a holder holds.
 */
package app.listing

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filterable
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.HeaderBinding
import app.ui.binding.CheckRowBinding
import app.ui.binding.SearchBarBinding
import app.listing.ListItem.FailedPartListItem
import app.listing.ListItem.HeaderListItem
import app.ui.viewholders.PartViewHolder
import app.ui.viewholders.SearchViewHolder
import app.ui.viewholders.TitleViewHolder
import io.reactivex.subjects.BehaviorSubject

class FilterableItemAdapter(private val filterable: Filterable) : ListAdapter<ListItem, RecyclerView.ViewHolder>(ListItemDiffCallback()) {
	
	/**
	 * This is passed to every part row holder. As a BehaviorSubject, it gives each new subscriber
	 * its latest value, which is false until something emits.
	 */
	val loadingSubject = BehaviorSubject.createDefault(false)
	
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val item = getItem(position)
		// The search holder is wired up when it is created, and again when a recycled one is bound.
		when (item) {
			is HeaderListItem      -> (holder as TitleViewHolder).setTitle(item.title)
			is FailedPartListItem -> (holder as PartViewHolder).bind(item.failedPart)
			ListItem.PlaceholderListItem -> (holder as SearchViewHolder).bind()
		}
	}
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return when (viewType) {
			// Type 0 is PlaceholderListItem, so the search bar holder receives the Filterable
			// given to this adapter.
			0    -> SearchViewHolder(parent.context, filterable, SearchBarBinding.inflate(LayoutInflater.from(parent.context), parent, false))
			1    -> TitleViewHolder(HeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false))
			else -> PartViewHolder(CheckRowBinding.inflate(LayoutInflater.from(parent.context), parent, false), loadingSubject)
		}
	}
	
	override fun getItemViewType(position: Int): Int {
		return getItem(position).type
	}
	
	/**
	 * The search holder's subscription is disposed outright, but the part holder's composite is
	 * only cleared, so that composite can take new subscriptions when the holder is bound again.
	 */
	override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
		when {
			holder is SearchViewHolder -> holder.getSearchSubscription().dispose()
			holder is PartViewHolder   -> holder.getCompositeDisposable().clear()
		}
	}
}
