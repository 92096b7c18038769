/*
 * Three server calls on RxJava 3 types: creation returns the raw CreateQrPaymentResponseModel, the
 * summary call the raw PaymentRequest, and deleteQrPayRecord completes with no value.
 */
package payment.gateway

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import payment.qr.CreateQrPaymentRequest
import payment.qr.CreateQrPaymentResponseModel
import payment.qr.PaymentRequest

/**
 * The QR payment server. Implemented by app.payment.PaymentServiceImpl.
 */
interface PaymentService {
    fun createQrPayment(createQrPaymentRequestModel: CreateQrPaymentRequest): Single<CreateQrPaymentResponseModel>

    fun getPaymentSummary(paymentSummaryId: String): Single<PaymentRequest>

    fun deleteQrPayRecord(qrPaymentId: String): Completable
}
