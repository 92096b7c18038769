/*
 * The remote side of payments: getPaymentSummary returns the raw PaymentRequest, not the
 * PaymentSummary that the repository exposes, and awaitQrPayment is a Completable with no value.
 * getPaymentPage's customer fields default to null, so a guest call can pass only the credentials
 * and the summary.
 */
package payment.domain

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import payment.qr.CreateQrPaymentRequest
import payment.qr.MerchantCredentials
import payment.qr.PaymentRequest
import payment.qr.PaymentSummary
import payment.qr.QrPaymentResponse

/**
 * The QR payment server and Authorize.Net behind the payment repository.
 * Implemented by payment.AuthorizeNetPaymentRepository.
 */
interface RemotePaymentService {
    fun createQrPayment(createQrPaymentRequestModel: CreateQrPaymentRequest): Single<QrPaymentResponse>

    fun getPaymentSummary(orderId: String): Single<PaymentRequest>

    fun awaitQrPayment(qrPaymentId: String): Completable

    /**
     * The guest and authenticated variants take the same arguments; only the method chosen
     * differs.
     */
    fun createCustomerProfileForGuestUser(
        merchantCredentials: MerchantCredentials,
        userId: String,
        userEmail: String
    ): Single<String>

    fun createCustomerProfileForAuthenticatedUser(
        merchantCredentials: MerchantCredentials,
        userId: String,
        userEmail: String
    ): Single<String>

    /**
     * The hosted payment form token.
     */
    fun getPaymentPage(
        merchantCredentials: MerchantCredentials,
        paymentSummary: PaymentSummary,
        customerProfileId: String? = null,
        userEmail: String? = null,
        userFirstName: String? = null,
        userLastName: String? = null
    ): Single<String>
}
