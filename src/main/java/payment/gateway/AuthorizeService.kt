/*
 * One createCustomerProfile serves both kinds of user through isUserAuthenticated, where
 * RemotePaymentService has two methods.
 */
package payment.gateway

import io.reactivex.rxjava3.core.Single
import payment.qr.MerchantCredentials
import payment.qr.PaymentSummary

/**
 * Authorize.Net customer profiles and hosted payment page tokens.
 * Implemented by app.payment.AuthorizeNetServiceImpl.
 */
interface AuthorizeService {
    fun createCustomerProfile(
        merchantCredentials: MerchantCredentials,
        userId: String,
        userEmail: String,
        isUserAuthenticated: Boolean
    ): Single<String>

    /**
     * Every customer field is nullable, while showLineItems and hexadecimalBuColor are required
     * here, and RemotePaymentService's getPaymentPage has neither.
     */
    fun getPaymentPage(
        merchantCredentials: MerchantCredentials,
        paymentSummary: PaymentSummary,
        showLineItems: Boolean,
        customerProfileId: String?,
        userEmail: String?,
        userFirstName: String?,
        userLastName: String?,
        hexadecimalBuColor: String?
    ): Single<String>
}
