package payments

import config.AppConfig
import em.f_2

/**
 * The pattern is built once per process from the configured identifier.
 */
class QrCodeValidatorImpl : QrCodeValidator {

    companion object {
        // Prefix, configured identifier and a payment id of up to seven digits
        private val qrPattern = f_2("QR1," + AppConfig.qrCodeIdentifier + ",\\d{1,7},")
    }

    /**
     * Must match the literal at the start of the pattern.
     */
    override val prefix: String
        get() = "QR1"

    override fun isValid(qrCode: String): Boolean = qrPattern.a(qrCode)
}
