/*
 * Shows one order item in a row with its PO-number caption, order id, title and formatted order
 * date. Tapping the icon opens a screen for the order through NavigationIntents resolved from
 * Koin. Tapping the row root pushes the item into a shared Subject for subscribers.
 */
package app.ui.viewholders

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.claims.OrderItem
import app.navigation2.NavigationIntents
import app.ui.binding.SalesOrderItemBinding
import app.util.AppUtils
import org.koin.java.KoinJavaComponent
import com.selveno.presentation.R
import io.reactivex.subjects.Subject

class SalesOrderItemViewHolder(private val context: Context, private val salesOrderItemBinding: SalesOrderItemBinding, private val orderIsSelected: Subject<OrderItem>): RecyclerView.ViewHolder(salesOrderItemBinding.root) {

    /**
     * Koin resolves this lazily, so the lookup happens on the first details tap, not at
     * construction.
     */
    private val lazyActions: Lazy<NavigationIntents> = KoinJavaComponent.inject(NavigationIntents::class.java)
    private val actions: NavigationIntents by lazyActions

    private fun onDetailsClicked(salesOrderItem: OrderItem, view: View) {
        // The flag passed is true only when invoiceStatus equals "I".
        actions.openScreenWithFlag(context, salesOrderItem.orderId, salesOrderItem.invoiceStatus == "I")
    }

    private fun onSelectClicked(salesOrderItem: OrderItem, view: View) {
        orderIsSelected.onNext(salesOrderItem)
    }

    fun bind(salesOrderItem: OrderItem) {
        salesOrderItemBinding.captionText.text = context.resources.getString(R.string.sales_order_po_number, salesOrderItem.poNumber)
        salesOrderItemBinding.valueText.text = salesOrderItem.orderId
        // An empty job name falls back to the PO number inside the title string.
        val title = if (salesOrderItem.jobName.isNotEmpty()) salesOrderItem.jobName else salesOrderItem.poNumber
        salesOrderItemBinding.titleText.text = context.resources.getString(R.string.sales_order_title, title)
        salesOrderItemBinding.subtitleText.text = AppUtils.formatDateWithPattern(context, salesOrderItem.orderDate, "MM/dd/yyyy")
        salesOrderItemBinding.iconImage.setOnClickListener { onDetailsClicked(salesOrderItem, it) }

        salesOrderItemBinding.root.setOnClickListener { onSelectClicked(salesOrderItem, it)}
    }

}
