/*
 * Implements RemotePaymentService as a thin pass-through: QR payment and summary calls go to
 * paymentService, and hosted page and customer profile calls go to authorizeService. No method
 * adds validation, retries or scheduling, so the returned Single or Completable carries the
 * gateway's result and errors unchanged.
 */
package payment

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import payment.gateway.AuthorizeNetSdk
import payment.gateway.AuthorizeService
import payment.gateway.PaymentService
import payment.domain.RemotePaymentService
import payment.qr.MerchantCredentials
import payment.qr.PaymentRequest
import payment.qr.PaymentSummary
import payment.qr.QrPaymentResponse
import payment.qr.CreateQrPaymentRequest

internal class AuthorizeNetPaymentRepository(
    private val authorizeService: AuthorizeService,
    private val paymentService: PaymentService,
    private val authorizeNetSdk: AuthorizeNetSdk
) : RemotePaymentService {

    override fun createQrPayment(createQrPaymentRequestModel: CreateQrPaymentRequest): Single<QrPaymentResponse> {
        return paymentService.createQrPayment(createQrPaymentRequestModel)
    }

    /**
     * The orderId is forwarded without checks, so an empty id reaches the gateway as it is.
     */
    override fun getPaymentSummary(orderId: String): Single<PaymentRequest> {
        return paymentService.getPaymentSummary(orderId)
    }

    /**
     * Awaiting a QR payment maps to deleting its record on the payment service, and the
     * Completable completes or fails with that call.
     */
    override fun awaitQrPayment(qrPaymentId: String): Completable {
        return paymentService.deleteQrPayRecord(qrPaymentId)
    }

    /**
     * The orders are listed on the hosted page; null profile id, email and names are forwarded as
     * they are, and the page takes the brand colour.
     */
    override fun getPaymentPage(merchantCredentials: MerchantCredentials, paymentSummary: PaymentSummary, customerProfileId: String?, userEmail: String?, userFirstName: String?, userLastName: String?): Single<String> {
        // Named arguments tie each nullable user value to its own parameter, so the three similar
        // strings cannot be swapped by position.
        return authorizeService.getPaymentPage(
            merchantCredentials = merchantCredentials,
            paymentSummary = paymentSummary,
            showLineItems = true,
            customerProfileId = customerProfileId,
            userEmail = userEmail,
            userFirstName = userFirstName,
            userLastName = userLastName,
            hexadecimalBuColor = null
        )
    }

    /**
     * Guest profiles pass false as the final flag, and the profile string from the gateway is
     * returned untouched.
     */
    override fun createCustomerProfileForGuestUser(merchantCredentials: MerchantCredentials, userId: String, userEmail: String): Single<String> {
        return authorizeService.createCustomerProfile(merchantCredentials, userId, userEmail, false)
    }

    /**
     * Same as the guest profile except the trailing true flag marks a signed-in user.
     */
    override fun createCustomerProfileForAuthenticatedUser(merchantCredentials: MerchantCredentials, userId: String, userEmail: String): Single<String> {
        return authorizeService.createCustomerProfile(merchantCredentials, userId, userEmail, true)
    }
}
