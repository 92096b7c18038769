/*
 * Builds the bill-of-material request for one order item, sending its unit serial as the serial
 * number.
 */
package app.bom

import app.api.dto.SalesWithBillOfMaterialRequest
import app.claims.OrderItem

fun OrderItem.toSalesOrderItemRequest(): SalesWithBillOfMaterialRequest {
    return SalesWithBillOfMaterialRequest(
        branchId = branchId,
        customerId = customerId,
        salesOrder = orderId,
        serialNumber = unitSerial
    )
}
