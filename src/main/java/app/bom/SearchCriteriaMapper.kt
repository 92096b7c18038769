/*
 * Builds a sales order search request that filters on the one field chosen by the criteria's
 * search type.
 */
package app.bom

import app.api.dto.SalesOrderRequest
import app.claims.SearchOrderCriteria
import app.claims.SearchType

fun toSearchFilter(searchOrderCriteria: SearchOrderCriteria): SalesOrderRequest {
    val filter: SalesOrderRequest = SalesOrderRequest()
    with(filter) {
        // The criteria string is compared against each SearchType value; a type that matches none
        // sets no field and leaves the request at its defaults.
        when (searchOrderCriteria.searchOrderCriteria) {
            SearchType.MINCRON_ITEM_NUMBER.value ->
                mincronItemNumbers = searchOrderCriteria.valueToSearch
            SearchType.PO_NUMBER.value ->
                poNumbers = searchOrderCriteria.valueToSearch
            SearchType.JOB_NAME.value ->
                jobNames = searchOrderCriteria.valueToSearch
            SearchType.SERIAL_NUMBER.value ->
                serialNumber = searchOrderCriteria.valueToSearch
            SearchType.SALES_ORDER.value ->
                salesOrder = searchOrderCriteria.valueToSearch
        }
    }

    return filter
}
