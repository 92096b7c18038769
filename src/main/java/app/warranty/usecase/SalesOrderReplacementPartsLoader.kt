/*
 * Contract for loading a replacement parts order for one order item from claim and unit details.
 * The broken part serial number is the only nullable input.
 */
package app.warranty.usecase

import app.claims.OrderItem
import app.claims.ReplacementPartsOrder
import io.reactivex.Single

interface SalesOrderReplacementPartsLoader {
    fun loadReplacementParts(
        failedPartModelNumber: String,
        orderItem: OrderItem,
        id: String,
        unitSerial: String,
        brokenPartSerialNumber: String?,
        claimSummaryPoNumber: String,
        homeownerLastName: String
    ): Single<ReplacementPartsOrder>
}
