package payment.qr

/**
 * Both fields are non-null, so a reply lacking either cannot build this model.
 */
data class CreateQrPaymentResponseModel(
    val id: String,
    val sanityCode: String
)

/**
 * The created QR payment under the name the payment repositories give it.
 */
typealias QrPaymentResponse = CreateQrPaymentResponseModel
