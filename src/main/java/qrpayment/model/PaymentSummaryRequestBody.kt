package qrpayment.model

import com.google.gson.annotations.SerializedName

/**
 * Request of the payment summary (getpaymentqr) call: the scanned QR payment id.
 */
data class PaymentSummaryRequestBody(
    @SerializedName("qrPaymentId")
    val paymentSummaryId: String
)
