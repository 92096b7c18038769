package payment.qr

/**
 * customerId is a Float here, while Order holds customerId as a nullable Int.
 */
data class CustomerInfo(
    val customerId: Float,
    val customerName: String,
    val paymentAmount: Float
)
