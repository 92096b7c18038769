/*
 * Declares the asynchronous request of a hosted-form token for a payment summary.
 */
package payments

import io.reactivex.rxjava3.core.Single
import payment.qr.PaymentSummary

interface HostedFormTokenProvider {
    fun requestHostedFormToken(paymentSummary: PaymentSummary, email: String?): Single<String>
}
