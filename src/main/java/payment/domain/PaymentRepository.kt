/*
 * Every asynchronous call returns an RxJava 3 Single; getCustomerProfileId, the URL getters and
 * completeQrPayment return directly.
 */
package payment.domain

import io.reactivex.rxjava3.core.Single
import payment.qr.CreateQrPaymentRequest
import payment.qr.PaymentSummary
import payment.qr.QrPaymentResponse

/**
 * QR payments and the Authorize.Net hosted payment form, as the payment use cases see them.
 * Implemented by payment.data.PaymentRepositoryImpl.
 */
interface PaymentRepository {
    fun createQrPayment(createQrPaymentRequestModel: CreateQrPaymentRequest): Single<QrPaymentResponse>

    fun getPaymentSummary(orderId: String): Single<PaymentSummary>

    fun getCustomerProfileId(): String?

    /**
     * The address the hosted form token is posted to.
     */
    fun getFormUrl(): String

    /**
     * Delegates to getFormUrl by default, so an implementation that overrides only getFormUrl
     * gives the same address from both.
     */
    fun getHostedFormUrl(): String = getFormUrl()

    /**
     * Removes the QR payment record once the payment flow is left.
     */
    fun completeQrPayment(qrPaymentId: String)

    /**
     * The guest variant needs only userId and allows a null email; the authenticated one requires
     * an email and a first name, with the last name optional.
     */
    fun getHostedFormTokenForGuestUser(
        paymentSummary: PaymentSummary,
        userId: String,
        email: String?
    ): Single<String>

    fun getHostedFormTokenForAuthenticatedUser(
        paymentSummary: PaymentSummary,
        userId: String,
        userEmail: String,
        userFirstName: String,
        userLastName: String?
    ): Single<String>
}
