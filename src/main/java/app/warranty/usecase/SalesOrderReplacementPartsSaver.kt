/*
 * Contract for storing a replacement parts order; it returns nothing.
 */
package app.warranty.usecase

import app.claims.ReplacementPartsOrder

interface SalesOrderReplacementPartsSaver {
    fun saveReplacementParts(salesOrderReplacementParts: ReplacementPartsOrder)
}
