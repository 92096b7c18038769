/*
 * Shows order items in a single row layout, diffs list updates with SalesOrderDiffCallback, and
 * gives one shared selectionSubject to every row holder.
 */
package app.listing

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.claims.OrderItem
import app.ui.binding.SalesOrderItemBinding
import app.ui.viewholders.SalesOrderItemViewHolder
import io.reactivex.subjects.PublishSubject

class SalesOrderAdapter : ListAdapter<OrderItem, RecyclerView.ViewHolder>(SalesOrderDiffCallback()) {
	
	/**
	 * A PublishSubject keeps no last value, so only observers already subscribed when a row emits
	 * receive that item.
	 */
	val selectionSubject = PublishSubject.create<OrderItem>()
	
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val item = getItem(position)
		(holder as SalesOrderItemViewHolder).bind(item)
	}
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return SalesOrderItemViewHolder(
				parent.context,
				SalesOrderItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
				selectionSubject
		)
	}
	
	override fun getItemCount() = super.getItemCount()
	
	/**
	 * All rows share view type 0, so RecyclerView can reuse any holder at any position.
	 */
	override fun getItemViewType(position: Int) = 0
	
	override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
	}
}
