package qrpayment.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The id and amount are Floats, so large ids or amounts can lose precision.
 */
data class Customer(

    @SerializedName("customer_id")
    @Expose
    var customerId: Float? = null,

    @SerializedName("customer_name")
    @Expose
    var customerName: String? = null,

    @SerializedName("payment_amount")
    @Expose
    var paymentAmount: Float? = null
)
