package payment.qr

/**
 * Total is a Float; poNumber, jobNumber and customerId may be null.
 */
data class Order(
    val orderId: String,
    val poNumber: String?,
    val jobNumber: String?,
    val total: Float,
    val customerId: Int?
)
