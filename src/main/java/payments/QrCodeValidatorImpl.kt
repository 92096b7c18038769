package payments

import app.config.AppConfig

/**
 * The pattern is built once per process from the configured identifier.
 */
class QrCodeValidatorImpl : QrCodeValidator {

    companion object {
        // Prefix, configured identifier and a payment id of up to seven digits
        private val qrPattern = Regex("QR1," + AppConfig.qrCodeIdentifier + ",\\d{1,7},")
    }

    /**
     * Must match the literal at the start of the pattern.
     */
    override val prefix: String
        get() = "QR1"

    override fun isValid(qrCode: String): Boolean = qrPattern.containsMatchIn(qrCode)
}
