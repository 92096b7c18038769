/*
 * Declares marking a QR payment complete by its id.
 */
package payments

interface QrPaymentUpdater {
    fun completeQrPayment(qrPaymentId: String)
}
