/*
 * Declares a lookup that turns a QR payment request into a Single string.
 */
package app.account.usecase

import payment.qr.CreateQrPaymentRequest
import io.reactivex.rxjava3.core.Single

interface ProductLookup{
    fun lookupProduct(request: CreateQrPaymentRequest): Single<String>

}
