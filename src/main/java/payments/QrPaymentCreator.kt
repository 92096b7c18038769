/*
 * Creates a QR payment in the repository, then turns the returned id and sanity code into QR code
 * text through the formatter. A repository error passes straight through the returned Single.
 */
package payments

import io.reactivex.rxjava3.core.Single
import app.account.usecase.ProductLookup
import payment.domain.PaymentRepository
import payment.qr.CreateQrPaymentRequest

class QrPaymentCreator(
    private val paymentsRepository: PaymentRepository,
    private val getValidQrCodeUseCase: QrCodeFormatter
) : ProductLookup {

    override fun lookupProduct(createQrPaymentRequestModel: CreateQrPaymentRequest): Single<String> =
        paymentsRepository.createQrPayment(createQrPaymentRequestModel)
            .flatMap {
                Single.just(
                    getValidQrCodeUseCase.invoke(
                        qrPaymentId = it.id,
                        sanityCode = it.sanityCode
                    )
                )
            }
}
