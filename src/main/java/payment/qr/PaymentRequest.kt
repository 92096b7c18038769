package payment.qr

/**
 * Pairs one summary with the credentials sent along with it.
 */
class PaymentRequest(
    val paymentSummary: PaymentSummary,
    val merchantCredentials: MerchantCredentials
)
