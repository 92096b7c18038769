/*
 * Merchant username and transaction key that PaymentRequest pairs with a PaymentSummary.
 */
package payment.qr

class MerchantCredentials(
    val username: String,
    val transactionKey: String
)
