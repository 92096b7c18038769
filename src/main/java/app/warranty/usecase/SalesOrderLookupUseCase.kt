/*
 * Contract for loading replacement parts by sales order number.
 */
package app.warranty.usecase

import app.claims.ReplacementPartsOrder
import io.reactivex.Single

interface SalesOrderLookupUseCase {
    fun loadSalesOrder(salesOrderNumber: String): Single<ReplacementPartsOrder>
}
