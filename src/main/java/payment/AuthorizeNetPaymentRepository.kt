package payment

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import payment.gateway.AuthorizeNetSdk
import payment.gateway.AuthorizeService
import payment.gateway.PaymentService
import payment.gateway.RemotePaymentService
import payment.qr.MerchantCredentials
import payment.qr.PaymentRequest
import payment.qr.PaymentSummary
import payment.qr.QrPaymentResponse
import payment.request.CreateQrPaymentRequest

internal class AuthorizeNetPaymentRepository(
    private val authorizeService: AuthorizeService,
    private val paymentService: PaymentService,
    private val authorizeNetSdk: AuthorizeNetSdk
) : RemotePaymentService {

    /**
     * QR payment calls pass straight to the payment service; errors reach the caller unchanged
     * through the returned Single or Completable.
     */
    override fun createQrPayment(createQrPaymentRequestModel: CreateQrPaymentRequest): Single<QrPaymentResponse> {
        return paymentService.createQrPayment(createQrPaymentRequestModel)
    }

    override fun getPaymentByOrderId(orderId: String): Single<PaymentRequest> {
        return paymentService.getPaymentByOrderId(orderId)
    }

    override fun cancelQrPayment(qrPaymentId: String): Completable {
        return paymentService.cancelQrPayment(qrPaymentId)
    }

    /**
     * The cluster value is passed on as the card type; null currency, device and invoice ids are
     * forwarded as they are.
     */
    override fun createPaymentSession(merchantCredentials: MerchantCredentials, paymentSummary: PaymentSummary, cluster: String?, currency: String?, deviceId: String?, invoiceId: String?): Single<String> {
        return authorizeService.createPaymentSession(
            credentials = merchantCredentials,
            summary = paymentSummary,
            card_type = cluster,
            currency = currency,
            device_id = deviceId,
            invoice_id = invoiceId
        )
    }

    override fun createUserSession(merchantCredentials: MerchantCredentials, userId: String, userEmail: String): Single<String> {
        return authorizeService.createUserSession(merchantCredentials, userId, userEmail)
    }

    /**
     * Same as createUserSession except the trailing true flag asks the authorize service for a
     * refreshed session.
     */
    override fun createUserSessionRefreshed(merchantCredentials: MerchantCredentials, userId: String, userEmail: String): Single<String> {
        return authorizeService.createUserSessionRefreshed(merchantCredentials, userId, userEmail, true)
    }
}
