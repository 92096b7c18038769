/*
 * Fetches the payment summary for an order straight from the repository and returns its Single
 * unchanged.
 */
package payments

import io.reactivex.rxjava3.core.Single
import payment.domain.PaymentRepository
import payment.qr.PaymentSummary

class PaymentSummaryProviderImpl(
    private val repository: PaymentRepository
) : PaymentSummaryProvider {
    override fun fetchPaymentSummary(orderId: String): Single<PaymentSummary> =
        repository.getPaymentSummary(orderId = orderId)
}
