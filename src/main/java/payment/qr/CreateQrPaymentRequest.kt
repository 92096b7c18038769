package payment.qr

/**
 * What a QR payment is created for: the customer account, the branch and the orders.
 */
data class CreateQrPaymentRequest(
    val customerAccount: String,
    val externalBranchId: String,
    val externalOrderIds: List<String>,
    val regionCode: String
)
