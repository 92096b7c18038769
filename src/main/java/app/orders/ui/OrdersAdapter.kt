/*
 * Shows a fixed list of orders in a RecyclerView, with one OrderItemBinding row per order.
 * onCreateViewHolder inflates a row and gives the holder the adapter's showInfoButton flag.
 * onBindViewHolder passes the order at the holder's position, along with the click callback, to
 * bind. bind fills in the order id, the formatted total and the optional PO number.
 */
package app.orders.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import databinding.OrderItemBinding
import payment.summary.formatTotalAmount
import payment.qr.Order

class OrdersAdapter(
    private val orders: List<Order>,
    private val orderInfoClickListener: (order: Order) -> Unit,
    private val showInfoButton:Boolean
) : RecyclerView.Adapter<OrdersAdapter.OrderViewHolder>() {

    class OrderViewHolder(
        private val binding:OrderItemBinding,
        private val showInfoButton:Boolean
    ) : RecyclerView.ViewHolder(binding.root) {
        private fun onInfoClicked(
            onOrderInfoClick: (order: Order) -> Unit,
            order:Order,
            view: View
        ){
            onOrderInfoClick(order)
        }

        fun bind(
            order: Order,
            onOrderInfoClick: (order: Order) -> Unit
        ) {
            // The button is only made visible and wired here. When the flag is false, the layout's
            // own visibility stays and no listener is set. Every holder shares the adapter's flag,
            // so recycling cannot mix the two states.
            if (showInfoButton){
                binding.infoButton.visibility = View.VISIBLE
                binding.infoButton.setOnClickListener { onInfoClicked(onOrderInfoClick,order,it) }
            }
            binding.orderIdText.text = order.orderId
            // formatTotalAmount takes the row's context from itemView.
            binding.orderTotalText.text = formatTotalAmount(order.total, itemView.context)
            // A null PO number leaves the view hidden and empty, whatever the recycled holder
            // showed before.
            binding.poNumberText.visibility = View.GONE
            binding.poNumberText.text = null
            order.poNumber?.let {
                binding.poNumberText.visibility = View.VISIBLE
                binding.poNumberText.text = it
            }
        }
    }

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        // The order is looked up through the holder's adapterPosition rather than the position
        // argument.
        holder.bind(orders[holder.adapterPosition],orderInfoClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        val orderItemBinding = OrderItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return OrderViewHolder(orderItemBinding, showInfoButton)
    }

    /**
     * The count comes straight from the list given at construction, which the adapter never
     * changes.
     */
    override fun getItemCount(): Int {
        return orders.size
    }
}
