package qrpayment.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Response of the payment summary (getpaymentqr) call.
 */
data class PaymentSummaryResponseBody(
    @SerializedName(value = "data")
    @Expose
    var data: QrPaymentData? = null
)
