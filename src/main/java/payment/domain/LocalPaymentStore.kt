/*
 * Only setPaymentCustomerProfile is asynchronous, and its Completable is RxJava 2's io.reactivex
 * type, unlike the rxjava3 types of the other payment interfaces; the getters return nullable
 * values at once.
 */
package payment.domain

import io.reactivex.Completable
import payment.qr.MerchantCredentials

/**
 * Stored payment data: the Authorize.Net customer profile id and the merchant credentials.
 * Implemented by app.merchantpay.PaymentProfileStore.
 */
interface LocalPaymentStore {
    fun setPaymentCustomerProfile(customerProfileId: String): Completable

    fun getPaymentCustomerProfile(): String?

    fun saveMerchantCredentials(merchantCredentials: MerchantCredentials)

    fun getMerchantCredentials(): MerchantCredentials?

    fun getDebugShowQrCode(): String?
}
