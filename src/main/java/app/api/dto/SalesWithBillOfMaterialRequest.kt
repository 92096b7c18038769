/*
 * Identifies a unit by serial, sales order, branch and customer IDs, all strings; when vendor is
 * omitted, SearchHelper.getBrandName() fills it in at each construction.
 */
package app.api.dto

import app.util.SearchHelper
import com.google.gson.annotations.SerializedName

data class SalesWithBillOfMaterialRequest(
    @SerializedName("vendor")
    val vendor: String = SearchHelper.getBrandName(),
    @SerializedName("unit_serial")
    val serialNumber: String,
    @SerializedName("sales_order")
    val salesOrder: String,
    @SerializedName("branch_id")
    val branchId: String,
    @SerializedName("customer_id")
    val customerId: String
)
