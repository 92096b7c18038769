/*
 * Joins the values with commas: payment id 42 and code ab give prefix,identifier,42,ab.
 */
package payments

import app.config.AppConfig

class QrCodeFormatterImpl(private val isQrCodeValidForPaymentsUseCase: QrCodeValidator) : QrCodeFormatter {
    override fun invoke(qrPaymentId: String, sanityCode: String) =
        "${isQrCodeValidForPaymentsUseCase.prefix},${AppConfig.qrCodeIdentifier},$qrPaymentId,$sanityCode"
}
