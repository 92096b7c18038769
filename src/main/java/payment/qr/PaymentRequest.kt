package payment.qr

/**
 * Pairs one summary with the credentials sent along with it.
 */
class PaymentRequest(
    val paymentSummary: PaymentSummary,
    val merchantCredentials: MerchantCredentials
)

/**
 * The payment summary response under the name the QR payment service gives it.
 */
typealias PaymentSummaryResponseModel = PaymentRequest
