/*
 * Declares a QR code prefix and a check of whether text is a valid code.
 */
package payments

interface QrCodeValidator {
    val prefix: String
    fun isValid(qrCode: String): Boolean
}
