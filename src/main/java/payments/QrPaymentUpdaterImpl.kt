/*
 * Completes the QR payment by handing its id straight to the repository.
 */
package payments

import payment.domain.PaymentRepository

class QrPaymentUpdaterImpl(private val repository: PaymentRepository) : QrPaymentUpdater {
    override fun completeQrPayment(qrPaymentId: String) {
        repository.completeQrPayment(qrPaymentId = qrPaymentId)
    }
}
