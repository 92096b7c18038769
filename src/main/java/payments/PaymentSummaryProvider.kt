/*
 * Declares how an order id is turned into a payment summary, asynchronously.
 */
package payments

import io.reactivex.rxjava3.core.Single
import payment.qr.PaymentSummary

interface PaymentSummaryProvider {
    fun fetchPaymentSummary(orderId: String): Single<PaymentSummary>
}
