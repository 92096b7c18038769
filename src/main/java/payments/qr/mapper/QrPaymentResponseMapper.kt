/*
 * Maps a create-QR-payment response body to a QrPaymentResponse by taking the id and the sanity
 * code from its data object.
 */
package payments.qr.mapper

import payment.qr.QrPaymentResponse
import qrpayment.model.CreateQrPaymentResponseBody as QrPaymentResponseBody

class QrPaymentResponseMapper {
    operator fun invoke(createQrPaymentResponseBody: QrPaymentResponseBody): QrPaymentResponse {
        return QrPaymentResponse(
            id = createQrPaymentResponseBody.data.id,
            sanityCode = createQrPaymentResponseBody.data.sanityCode
       )
    }
}
