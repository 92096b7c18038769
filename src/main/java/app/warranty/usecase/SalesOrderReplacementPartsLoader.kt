package app.warranty.usecase

import app.claims.OrderItem
import app.claims.ReplacementPartsOrder
import oj.q_2

/**
 * Loads a replacement parts order from sales order, branch, customer and unit details.
 */
interface SalesOrderReplacementPartsLoader {
    fun loadReplacementParts(
        serialNumber: String,
        orderItem: OrderItem,
        branchId: String,
        customerId: String,
        poNumber: String,
        unitSerial: String,
        unitModelNumber: String
    ): q_2<ReplacementPartsOrder>
}
