/*
 * Handles payment operations by sending most requests to the remote service and keeping merchant
 * credentials and a customer profile id in the local store. getPaymentSummary must succeed before
 * either hosted-form-token method runs, because it is the only place here that saves the merchant
 * credentials those methods read. Without those credentials, both methods return an error Single.
 * The authenticated flow saves the profile id it creates, so later calls reuse it instead of
 * creating another.
 */
package payment.data

import android.content.Context
import app.config.AppConfig
import com.selveno.presentation.R
import io.reactivex.rxjava3.core.Single
import payment.domain.LocalPaymentStore
import payment.domain.PaymentRepository
import payment.domain.RemotePaymentService
import payment.qr.CreateQrPaymentRequest
import payment.qr.PaymentSummary
import payment.qr.QrPaymentResponse

class PaymentRepositoryImpl(
    private val context: Context,
    private val remotely:
    RemotePaymentService,
    private val locally: LocalPaymentStore
) : PaymentRepository {

    override fun createQrPayment(
        createQrPaymentRequestModel: CreateQrPaymentRequest
    ):
            Single<QrPaymentResponse> {
        return remotely.createQrPayment(createQrPaymentRequestModel)
    }

    /**
     * Saves the credentials in doOnSuccess, before map reduces the response to its PaymentSummary;
     * if the remote call fails, nothing is saved.
     */
    override fun getPaymentSummary(orderId: String): Single<PaymentSummary> {
        return remotely.getPaymentSummary(orderId)
            .doOnSuccess {
                locally.saveMerchantCredentials(it.merchantCredentials)
            }
            .map {
                it.paymentSummary
            }
    }

    override fun getCustomerProfileId(): String? {
        return locally.getPaymentCustomerProfile()
    }

    /**
     * Reads the AUTHORIZE_NET_FORM_URL setting, passing the bundled string resource as the second
     * argument.
     */
    override fun getFormUrl(): String {
        return AppConfig.setting("AUTHORIZE_NET_FORM_URL", context.getString(R.string.authorize_net_accept_payment_form_token_endpoint))
    }

    /**
     * Subscribes at once and returns without waiting; both callbacks are empty, so the caller
     * never learns the outcome.
     */
    override fun completeQrPayment(qrPaymentId: String) {
        remotely.awaitQrPayment(qrPaymentId).subscribe({

        }, {

        })
    }

    override fun getHostedFormTokenForGuestUser(
        paymentSummary: PaymentSummary,
        userId: String,
        email: String?
    ):
        Single<String> {

        // Returns an error Single with no network call when no credentials have been stored yet.
        val merchantCredentials = locally.getMerchantCredentials()
            ?: return Single.error(Throwable("locally loaded merchant credentials is null"))

        // With a non-empty email, a guest profile is created first, and its id and the email go to
        // the payment page. A null or empty email skips profile creation. The guest profile id is
        // never saved locally.
        return if (!email.isNullOrEmpty()) {
            remotely.createCustomerProfileForGuestUser(merchantCredentials, userId, email).flatMap {
                remotely.getPaymentPage(
                    merchantCredentials = merchantCredentials,
                    paymentSummary = paymentSummary,
                    customerProfileId = it,
                    userEmail = email
                )
            }
        } else {
            remotely.getPaymentPage(
                merchantCredentials = merchantCredentials,
                paymentSummary = paymentSummary
            )
        }
    }

    override fun getHostedFormTokenForAuthenticatedUser(
        paymentSummary: PaymentSummary,
        userId: String,
        userEmail: String,
        userFirstName: String,
        userLastName: String?
    ): Single<String> {

        val merchantCredentials = locally.getMerchantCredentials()
            ?: return Single.error(Throwable("locally loaded merchant credentials is null"))

        val customerProfileId = locally.getPaymentCustomerProfile()

        // A stored non-empty profile id is reused through Single.just. Otherwise one is created
        // remotely and saved on success, so the next call takes the Single.just branch. If
        // creation fails, the error propagates and no payment page is requested.
        val createProfileSingle = if (customerProfileId.isNullOrEmpty()) {
            remotely.createCustomerProfileForAuthenticatedUser(
                merchantCredentials = merchantCredentials,
                userId = userId,
                userEmail = userEmail
            ).doOnSuccess {
                locally.setPaymentCustomerProfile(it)
            }
        } else {
            Single.just(customerProfileId)
        }
        return createProfileSingle.flatMap {
            remotely.getPaymentPage(
                merchantCredentials = merchantCredentials,
                paymentSummary = paymentSummary,
                customerProfileId = it,
                userEmail = userEmail,
                userFirstName = userFirstName,
                userLastName = userLastName
            )
        }
    }
}
