/*
 * Search filter body for sales orders; vendor defaults to SearchHelper.getBrandName() on each
 * construction, while the other filters are mutable and start null, so callers set only the ones
 * they need.
 */
package app.api.dto

import app.util.SearchHelper
import com.google.gson.annotations.SerializedName

data class SalesOrderRequest(
    @SerializedName("vendor") val vendor: String = SearchHelper.getBrandName(),
    @SerializedName("customer_numbers") var customerNumbers: String? = null,
    @SerializedName("mincron_item_numbers") var mincronItemNumbers: String? = null,
    @SerializedName("job_names") var jobNames: String? = null,
    @SerializedName("serial_number") var serialNumber: String? = null,
    @SerializedName("po_numbers") var poNumbers: String? = null,
    @SerializedName("sales_order") var salesOrder: String? = null
)
