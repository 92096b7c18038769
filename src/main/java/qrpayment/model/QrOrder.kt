package qrpayment.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One order of a QR payment payload; the mapper drops an order without id or total.
 */
data class QrOrder(
    @SerializedName(value = "order_id")
    @Expose
    var orderId: String? = null,

    @SerializedName(value = "po_number")
    @Expose
    var poNumber: String? = null,

    @SerializedName(value = "job_number")
    @Expose
    var jobNumber: String? = null,

    @SerializedName(value = "total")
    @Expose
    var total: Double? = null,

    @SerializedName(value = "customer_id")
    @Expose
    var customerId: Int? = null
)
