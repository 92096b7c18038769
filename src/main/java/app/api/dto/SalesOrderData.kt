/*
 * One sales-order row as Gson reads it; every field, dates and invoice status included, is a
 * nullable string, so callers must handle absent keys.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

data class SalesOrderData(
    @SerializedName("customer_account") val customerAccount: String?,
    @SerializedName("order_id") val orderId: String?,
    @SerializedName("po_number") val poNumber: String?,
    @SerializedName("job_name") val jobName: String?,
    @SerializedName("order_date") val orderDate: String?,
    @SerializedName("branch") val branch: String?,
    @SerializedName("invoice_status") val invoiceStatus: String?
)
