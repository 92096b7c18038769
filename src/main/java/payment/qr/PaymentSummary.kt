/*
 * Groups a QR payment's customer, orders, optional token and billing address; id alone is mutable.
 */
package payment.qr

import java.util.ArrayList

data class PaymentSummary(
    var id: String,
    val qrPayVersion: String,
    val qrToken: String?,
    val customerInfo: CustomerInfo,
    val billTo: Address?,
    val orders: ArrayList<Order>
)
