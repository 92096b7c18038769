/*
 * Copies the four fields of a CreateQrPaymentRequest one to one into a CreateQrPaymentRequestBody,
 * without changing or checking any value.
 */
package payments.qr.mapper

import qrpayment.model.CreateQrPaymentRequestBody
import payment.qr.CreateQrPaymentRequest

class QrPaymentRequestMapper {
    operator fun invoke(createQrPaymentRequestModel: CreateQrPaymentRequest): CreateQrPaymentRequestBody {
        return CreateQrPaymentRequestBody(
            customerAccount = createQrPaymentRequestModel.customerAccount,
            externalBranchId = createQrPaymentRequestModel.externalBranchId,
            externalOrderIds = createQrPaymentRequestModel.externalOrderIds,
            regionCode = createQrPaymentRequestModel.regionCode
        )
    }
}
