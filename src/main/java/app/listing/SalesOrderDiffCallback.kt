/*
 * Treats two orders as the same row when their poNumbers match ignoring case, so abc-1 and ABC-1
 * match, and then compares their contents with equals.
 */
package app.listing

import androidx.recyclerview.widget.DiffUtil
import app.claims.OrderItem

class SalesOrderDiffCallback : DiffUtil.ItemCallback<OrderItem>() {
	
	override fun areItemsTheSame(oldItem: OrderItem, newItem: OrderItem): Boolean {
		return oldItem.poNumber.equals(newItem.poNumber, true)
	}
	
	override fun areContentsTheSame(oldItem: OrderItem, newItem: OrderItem): Boolean {
		return oldItem == newItem
	}
}
