package payment.qr

/**
 * customerId is a Double here, while Order holds customerId as a nullable Int.
 */
data class CustomerInfo(
    val customerId: Double,
    val customerName: String,
    val paymentAmount: Double
)
