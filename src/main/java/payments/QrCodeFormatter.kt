/*
 * Declares how a payment id and a sanity code become QR code text.
 */
package payments

interface QrCodeFormatter {
    operator fun invoke(qrPaymentId: String, sanityCode: String): String
}
