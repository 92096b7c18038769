package payment.qr

/**
 * Total is a Double; poNumber, jobNumber and customerId may be null.
 */
data class Order(
    val orderId: String,
    val poNumber: String?,
    val jobNumber: String?,
    val total: Double,
    val customerId: Int?
)
