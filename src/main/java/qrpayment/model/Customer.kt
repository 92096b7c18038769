package qrpayment.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The id and amount are Doubles, so ids and amounts with cents keep their value.
 */
data class Customer(

    @SerializedName("customer_id")
    @Expose
    var customerId: Double? = null,

    @SerializedName("customer_name")
    @Expose
    var customerName: String? = null,

    @SerializedName("payment_amount")
    @Expose
    var paymentAmount: Double? = null
)
