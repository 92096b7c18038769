/*
 * Implements the payment service over the payments REST API, with three operations: create a QR
 * payment, fetch a payment summary and delete a QR payment record. Each public method builds a
 * request body, posts it through PaymentsApiInterface, and turns the raw Retrofit Response into a
 * value or an error in a private conversion helper. It then logs the outcome through the injected
 * logger. Constructor defaults take the OkHttpClient from Koin and build the Retrofit service with
 * a Gson that uses a fixed date pattern; if a service is passed in, client and gson are not used.
 * The returned Single or Completable is cold, so no request is sent until it is subscribed.
 */
package app.payment

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import app.config.BUConstants
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.Single
import logging.Logger as CustomLoggingHandler
import payments.qr.mapper.QrPaymentRequestMapper as CreateQrPaymentRequestMapper
import payments.qr.mapper.QrPaymentResponseMapper as CreateQrPaymentResponseMapper
import payments.qr.mapper.PaymentSummaryMapper as PaymentSummaryResponseMapper
import payment.qr.CreateQrPaymentRequest as CreateQrPaymentRequestModel
import okhttp3.OkHttpClient
import org.koin.java.KoinJavaComponent
import payment.qr.CreateQrPaymentResponseModel
import payment.qr.PaymentSummaryResponseModel
import qrpayment.model.CreateQrPaymentResponseBody
import qrpayment.model.DeleteQrPaymentRequestBody
import qrpayment.model.PaymentSummaryRequestBody
import qrpayment.model.PaymentSummaryResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import payment.gateway.PaymentService

/**
 * PaymentService implementation backed by the payments REST API.
 */
class PaymentServiceImpl(

    private val logger: CustomLoggingHandler,

    client: OkHttpClient = KoinJavaComponent.get(OkHttpClient::class.java),

    gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create(),

    private val service: PaymentsApiInterface =
        Retrofit.Builder()
            .baseUrl(BUConstants.BU_SPECIFIC_CURRENT_API)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .client(client)
            .build()
            .create(PaymentsApiInterface::class.java)

) : PaymentService {

    /**
     * TAG is the class's simple name, shared as the log tag by every logging helper below.
     */
    companion object {
        private val TAG = PaymentServiceImpl::class.java.simpleName
    }

    /**
     * Emits the mapped response model, or an error when the call fails, the status is non-2xx or
     * the body is null.
     */
    override fun createQrPayment(createQrPaymentRequestModel: CreateQrPaymentRequestModel): Single<CreateQrPaymentResponseModel> {

        return service.createQrPayment(
            CreateQrPaymentRequestMapper().invoke(createQrPaymentRequestModel)
        )
            .flatMap { response ->
                toCreateQrPaymentSingle(response)
            }
            .doOnSuccess {
                // Inside these Kotlin lambdas `this` is the PaymentServiceImpl instance, which the
                // log helpers take as their first argument; doOn* only observes, so errors still
                // reach the subscriber.
                logCreateQrPaymentSuccess(this, it)
            }
            .doOnError { throwable: Throwable ->
                logCreateQrPaymentError(this, throwable)
            }
    }

    /**
     * Same flow as createQrPayment, except the requested id is passed on to the mapper together
     * with the response body.
     */
    override fun getPaymentSummary(paymentSummaryId: String): Single<PaymentSummaryResponseModel> {

        return service.getPaymentSummary(
            PaymentSummaryRequestBody(paymentSummaryId)
        )
            .flatMap { response ->
                toPaymentSummarySingle(paymentSummaryId, response)
            }
            .doOnSuccess {
                logPaymentSummarySuccess(this, it)
            }
            .doOnError {
                logPaymentSummaryError(this, it)
            }
    }

    /**
     * Completes only when the delete call returns a 2xx status; the response body is ignored.
     */
    override fun deleteQrPayRecord(qrPaymentId: String): Completable {

        return service.deleteQrPaymentRecord(
            DeleteQrPaymentRequestBody(qrPaymentId)
        )
            .flatMapCompletable { response: Response<Any> ->
                this.toDeleteQrPaymentCompletable(response)
            }
            .doOnComplete {
                logDeleteQrPaymentSuccess(this)
            }
            .doOnError { throwable: Throwable ->
                logDeleteQrPaymentError(this, throwable)
            }
    }

    /**
     * A non-2xx response (for example a 500) still arrives here as a value rather than as an Rx
     * error, so it is turned into an error whose message carries the HTTP status message and the
     * error body.
     */
    private fun toDeleteQrPaymentCompletable(response: Response<Any>): CompletableSource {
        return if (response.isSuccessful) {
            Completable.complete()
        } else {
            Completable.error(
                Throwable(
                    "Response was unsuccessful. " +
                            "${response.message()}. ${response.errorBody()}"
                )
            )
        }
    }

    private fun toPaymentSummarySingle(
        paymentSummaryId: String,
        response: Response<PaymentSummaryResponseBody>
    ): Single<PaymentSummaryResponseModel> {

        // isSuccessful means a code of 200–299, so a 404 takes the else branch and gives "Result
        // was unsuccessful". A 200 whose mapping comes back null gives "There was an error in the
        // response" instead.
        return if (response.isSuccessful) {
            // The body may be null here; the mapper is handed it as is, and a null result from the
            // mapper becomes an error.
            PaymentSummaryResponseMapper().invoke(paymentSummaryId, response.body())?.let {
                Single.just(it)
            } ?: Single.error(
                Throwable("There was an error in the response")
            )
        } else {
            Single.error(Throwable("Result was unsuccessful"))
        }
    }

    private fun toCreateQrPaymentSingle(response: Response<CreateQrPaymentResponseBody>): Single<CreateQrPaymentResponseModel> {

        return if (response.isSuccessful) {
            // A 2xx response with no body, such as a 204, has a null body() and so becomes an
            // error instead of a mapped model.
            response.body()?.let {

                Single.just(CreateQrPaymentResponseMapper().invoke(it))
            } ?: Single.error(
                Throwable("There was an error in the response")
            )
        } else {
            Single.error(Throwable("Result was unsuccessful"))
        }
    }

    /**
     * Success helpers log a fixed verbose-level message that names the operation, with no data
     * from the result.
     */
    private fun logPaymentSummarySuccess(
        paymentService: PaymentServiceImpl,
        paymentSummary: PaymentSummaryResponseModel
    ) {
        paymentService.logger.sendLogToHandler(
            TAG,
            'v',
            "onSuccess/getPaymentSummary"
        )
    }

    private fun logPaymentSummaryError(paymentService: PaymentServiceImpl, throwable: Throwable) {

        paymentService.logger.sendLogToHandler(
            TAG,
            'e',
            throwable.message,
            true
        )
    }

    /**
     * The delete helpers call sendLog with the logger's ERROR and VERBOSE constants, while the
     * other helpers pass character levels to sendLogToHandler.
     */
    private fun logDeleteQrPaymentError(paymentService: PaymentServiceImpl, throwable: Throwable) {
        paymentService.logger.sendLog(CustomLoggingHandler.ERROR, TAG, throwable.message, true)
    }

    private fun logDeleteQrPaymentSuccess(paymentService: PaymentServiceImpl) {
        paymentService.logger.sendLog(CustomLoggingHandler.VERBOSE, TAG, "onSuccess/createQrPayment")
    }

    private fun logCreateQrPaymentError(paymentService: PaymentServiceImpl, throwable: Throwable) {

        paymentService.logger.sendLogToHandler(
            TAG,
            'e',
            throwable.message,
            true
        )
    }

    private fun logCreateQrPaymentSuccess(paymentService: PaymentServiceImpl, response: CreateQrPaymentResponseModel) {
        paymentService.logger.sendLogToHandler(
            TAG,
            'v',
            "onSuccess/createQrPayment"
        )
    }
}
