/*
 * Wraps a Retrofit XML API as the PaymentService, with two operations that each return a Single:
 * creating a customer profile and fetching a hosted payment page token. The HTTP stack is built
 * through chained constructor defaults. A logging interceptor feeds an OkHttp client, which feeds
 * a Retrofit instance with an RxJava3 adapter and a non-strict SimpleXml converter, and that
 * instance creates CustomerProfileApi. The base URL comes from AppConfig, falling back to a string
 * resource. Both operations turn HTTP or body failures into Single errors and log each outcome
 * through the logger.
 */
package app.payment

import android.content.Context
import app.config.AppConfig
import androidx.core.content.ContextCompat
import logging.Logger
import payment.gateway.AuthorizeService as PaymentService
import payments.qr.mapper.HostedPaymentPageRequestBuilder
import com.selveno.presentation.R
import com.elvevo.data.remote.xom.CustomerProfile
import com.elvevo.data.remote.xom.MerchantAuthentication
import com.elvevo.data.remote.xom.request.CreateCustomerProfileRequest
import io.reactivex.rxjava3.core.Single
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.simpleframework.xml.convert.AnnotationStrategy
import org.simpleframework.xml.core.Persister
import payment.qr.MerchantCredentials
import payment.qr.PaymentSummary
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory

/**
 * Kotlin evaluates default arguments left to right, so each default may use the parameters before
 * it. If a caller passes its own client or retrofit, the defaults before it are still built but
 * not used by the service.
 */
class AuthorizeNetServiceImpl(
    private val context: Context,
    private val logger: Logger,
    private val interceptor: Interceptor = HttpLoggingInterceptor().apply {
        /**
         * At BASIC level only request and response lines are logged, not headers or bodies, so
         * credentials in the XML body do not reach the log.
         */
        level = HttpLoggingInterceptor.Level.BASIC
    },
    private val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(interceptor)
        .build(),
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(AppConfig.setting("AUTHORIZE_NET_BASE_URL", context.getString(R.string.authorize_net_api_base_url)))
        .client(client)
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        .addConverterFactory(
            SimpleXmlConverterFactory.createNonStrict(
                Persister(
                    AnnotationStrategy()
                )
            )
        )
        .build(),
    private val service: CustomerProfileApi = retrofit.create(CustomerProfileApi::class.java)
) : PaymentService {

    companion object {
        private val TAG = AuthorizeNetServiceImpl::class.java.simpleName
        /**
         * Compared with the response message code, a match means a profile already exists and its
         * ID must be parsed from the message text rather than read from customerProfileId.
         */
        private const val SERVICE_ERROR_DUPLICATE_RECORD = "E00039"
    }

    override fun createCustomerProfile(
        merchantCredentials: MerchantCredentials,
        userId: String,
        userEmail: String,
        isUserAuthenticated: Boolean
    ): Single<String> {
        val createCustomerProfileRequest = CreateCustomerProfileRequest(
            merchantAuthentication = MerchantAuthentication(
                merchantCredentials.username,
                merchantCredentials.transactionKey
            ),
            profile = CustomerProfile(
                merchantCustomerId = buildUserReference(userId, userEmail, isUserAuthenticated),
                email = userEmail
            )
        )

        return service.createCustomerProfile(createCustomerProfileRequest)
            .flatMap { response ->
                val errorCode = response.body()?.messages?.message?.code
                val errorMessage = response.body()?.messages?.message?.text
                val customerProfileId = response.body()?.customerProfileId
                // An already existing profile is reported as an error whose text carries its ID
                var customerProfileIdFromErrorMessage =
                    errorMessage?.replace("A duplicate record with ID ", "")
                // Worked example: the text "A duplicate record with ID 12345 already exists."
                // becomes "12345" after both replacements and the trim. Text without these phrases
                // passes through unchanged, apart from trimming.
                customerProfileIdFromErrorMessage =
                    customerProfileIdFromErrorMessage?.replace(" already exists.", "")
                customerProfileIdFromErrorMessage = customerProfileIdFromErrorMessage?.trim()

                // The duplicate branch is tested first because that response still counts as HTTP
                // success but has no customerProfileId. Any non-blank remainder of the message is
                // accepted as the ID.
                if (
                    response.isSuccessful &&
                    errorCode == SERVICE_ERROR_DUPLICATE_RECORD &&
                    !errorMessage.isNullOrEmpty() &&
                    !customerProfileIdFromErrorMessage.isNullOrBlank()
                ) {
                    Single.just(customerProfileIdFromErrorMessage)
                } else if (
                    response.isSuccessful &&
                    !customerProfileId.isNullOrEmpty()
                ) {
                    Single.just(customerProfileId.toString())
                } else {
                    // Reached for non-2xx responses, for other error codes, and for success bodies
                    // with a null or empty customerProfileId.
                    Single.error(Throwable("There was an error in the response. ${response.body()?.messages}"))
                }
            }.doOnSuccess {
                logger.logInfo(TAG, 'v', "onSuccess/createCustomerProfile")
            }.doOnError {
                logger.logDebug(TAG, 'e', it.message, true)
            }
    }

    override fun getPaymentPage(
        merchantCredentials: MerchantCredentials,
        paymentSummary: PaymentSummary,
        showLineItems: Boolean,
        customerProfileId: String?,
        userEmail: String?,
        userFirstName: String?,
        userLastName: String?,
        hexadecimalBuColor: String?
    ): Single<String> {
        // first() throws if orders is empty. Because this runs before any Single is created, the
        // exception escapes getPaymentPage directly instead of arriving through doOnError.
        val description = buildOrderDescription(context, paymentSummary.orders.first())

        val country =
            context.getString(R.string.authorize_net_service_transaction_request_bill_to_country_default)
        val merchantLoginId = merchantCredentials.username
        val merchantTransactionKey = merchantCredentials.transactionKey
        val transactionType =
            context.getString(R.string.authorize_net_service_get_hosted_form_transaction_type)

        // customerProfileId goes out as refId, userEmail as invoiceNumber and the order
        // description as orderNumber. Without a supplied colour, the resource colour is masked to
        // its RGB bits, so 0xFF1A2B3C formats as "#1A2B3C".
        return service.getHostedPaymentPage(
            HostedPaymentPageRequestBuilder().toHostedPaymentPageRequest(
                paymentSummary = paymentSummary,
                itemized = showLineItems,
                refId = customerProfileId,
                invoiceNumber = userEmail,
                firstName = userFirstName,
                lastName = userLastName,
                buColor = hexadecimalBuColor ?: String.format(
                    "#%06X",
                    0xFFFFFF and ContextCompat.getColor(
                        context,
                        R.color.contractor_color_primary_dark
                    )
                ),
                country = country,
                merchantLoginId = merchantLoginId,
                merchantTransactionKey = merchantTransactionKey,
                orderNumber = description,
                transactionType = transactionType
            )
        )
            .flatMap { response ->
                if (response.isSuccessful &&
                    !response.body()?.token.isNullOrEmpty()
                ) {
                    // The check above ensures the token is non-null and non-empty here, so the
                    // non-null assertion cannot throw.
                    Single.just(response.body()?.token!!)
                } else {
                    Single.error(Throwable("The token returned was null"))
                }
            }
            .doOnSuccess {
                logger.logInfo(TAG, 'v', "onSuccess/getHostedPaymentPageToken")
            }
            .doOnError {
                logger.logDebug(TAG, 'e', it.message, true)
            }
    }
}
