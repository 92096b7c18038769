package qrpayment.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Response of the QR payment create call.
 */
data class CreateQrPaymentResponseBody(
    @SerializedName(value = "data")
    @Expose
    val data: CreatedQrPayment
)

/**
 * The created QR payment: its id and the sanity code printed into the QR text.
 */
data class CreatedQrPayment(
    @SerializedName(value = "id")
    @Expose
    val id: String,

    @SerializedName(value = "sanity_code", alternate = ["sanityCode"])
    @Expose
    val sanityCode: String
)
