/*
 * Maps a sales order search response into a list of order items, copying each entry's fields with
 * empty-string defaults.
 */
package app.bom

import app.api.dto.SalesOrderResponse
import app.claims.OrderItem
import io.reactivex.Single

fun SalesOrderResponse.toSalesOrderItems(): Single<List<OrderItem>> {
    val salesOrderItemList = mutableListOf<OrderItem>()

    // A null data list is not an error, because the Single still succeeds with an empty list; the
    // unit serial is always left empty here.
    data?.forEach {
        salesOrderItemList.add(
            element = OrderItem(
                orderId = it.orderId ?: "",
                poNumber = it.poNumber ?: "",
                orderDate = it.orderDate ?: "",
                unitSerial = "",
                branchId = it.branch ?: "",
                customerId = it.customerAccount ?: "",
                jobName = it.jobName ?: "",
                invoiceStatus = it.invoiceStatus
            )
        )
    }
    return Single.just(salesOrderItemList.toList())
}
