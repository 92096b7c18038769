/*
 * Keeps a customer profile id and QR pay merchant credentials in AppPreferences as a
 * LocalPaymentStore. The merchant username and transaction key are each encrypted under their own
 * CryptoKeyStore alias before saving, and decrypted with that same alias when read back.
 * Credentials are returned only when both decrypted values are present and not blank.
 */
package app.merchantpay

import app.util.AppPreferences
import app.util.AppUtils
import org.apache.commons.lang3.StringUtils as StringUtils2
import payment.domain.LocalPaymentStore
import payment.QrPayCredentials
import io.reactivex.Completable
import payment.qr.MerchantCredentials
import app.domain.CryptoKeyStore

class PaymentProfileStore(
    private val sharedPreferences: AppPreferences
) : LocalPaymentStore {

    /**
     * The preference is written synchronously before the returned Completable is built, so the write does
     * not wait for a subscriber.
     */
    override fun setPaymentCustomerProfile(customerProfileId: String): Completable {
        sharedPreferences.setPaymentCustomerProfile(customerProfileId)
        return Completable.complete()
    }

    override fun getPaymentCustomerProfile(): String? {
        return sharedPreferences.getPaymentCustomerProfile()
    }


    /**
     * Each field is encrypted with the alias that getMerchantCredentials uses to decrypt it, so
     * the two methods must keep the same alias pairs.
     */
    override fun saveMerchantCredentials(merchantCredentials: MerchantCredentials) {
        val encryptedUserName = AppUtils.encryptPayload(merchantCredentials.username, CryptoKeyStore.ALIAS_QR_PAY_MERCHANT_USERNAME)
        val encryptedTransactionKey = AppUtils.encryptPayload(merchantCredentials.transactionKey, CryptoKeyStore.ALIAS_QR_PAY_MERCHANT_TRANSACTION_KEY)

        sharedPreferences.saveQrPayMerchantCredentials(
            QrPayCredentials(
                encryptedUserName, encryptedTransactionKey
            )
        )
    }

    override fun getMerchantCredentials(): MerchantCredentials? {
        val qrPayCredentials = sharedPreferences.getQrPayMerchantCredentials()

        val merchantUserName = AppUtils.decryptToString(qrPayCredentials.username, CryptoKeyStore.ALIAS_QR_PAY_MERCHANT_USERNAME)
        val merchantTransactionKey = AppUtils.decryptToString(qrPayCredentials.transactionKey, CryptoKeyStore.ALIAS_QR_PAY_MERCHANT_TRANSACTION_KEY)

        // The explicit null checks let Kotlin smart-cast both values to String for the
        // constructor. Example: username "abc" with a transaction key of "  " is blank, so the
        // result is null.
        return if (merchantUserName != null && !StringUtils2.isBlank(merchantUserName) && merchantTransactionKey != null && !StringUtils2.isBlank(merchantTransactionKey)) {
            MerchantCredentials(merchantUserName, merchantTransactionKey)
        } else {
            null
        }
    }

    override fun getDebugShowQrCode(): String? {
        return sharedPreferences.getDebugShowQrCode()
    }
}
