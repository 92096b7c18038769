package app.claims

/**
 * unitSerial is mutable; invoiceStatus is null when none is given.
 */
data class OrderItem(
    val poNumber: String,
    val orderId: String,
    val jobName: String,
    val orderDate: String,
    var unitSerial: String,
    val branchId: String,
    val customerId: String,
    val invoiceStatus: String? = null,
)
