/*
 * Declares the Retrofit endpoints for the QR payment service; each call POSTs a JSON body.
 * Responses are wrapped in Response, so non-2xx replies arrive as values that callers must check
 * with isSuccessful. Because the paths start with "/", Retrofit resolves them against the base
 * URL's host and drops any path in that base URL.
 */
package app.payment

import io.reactivex.rxjava3.core.Single
import qrpayment.model.CreateQrPaymentRequestBody
import qrpayment.model.CreateQrPaymentResponseBody
import qrpayment.model.DeleteQrPaymentRequestBody
import qrpayment.model.PaymentSummaryRequestBody
import qrpayment.model.PaymentSummaryResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * PaymentService api interface
 */
interface PaymentsApiInterface {

    companion object {
        const val CREATE_QR_PAYMENT_ENDPOINT = "/api/v1/qr/create"
        const val GET_PAYEMENT_SUMMARY_ENDPOINT =
            "/apps/contractor_assist/v1/order/getpaymentqr"
        const val DELETE_QR_PAYMENT_ENDPOINT = "/api/v1/qr/delete"
    }

    @POST(CREATE_QR_PAYMENT_ENDPOINT)
    fun createQrPayment(
        @Body createPaymentRequestBody: CreateQrPaymentRequestBody
    ): Single<Response<CreateQrPaymentResponseBody>>

    @POST(GET_PAYEMENT_SUMMARY_ENDPOINT)
    fun getPaymentSummary(
        @Body paymentSummaryRequestBody: PaymentSummaryRequestBody
    ): Single<Response<PaymentSummaryResponseBody>>

    /**
     * The body type is Any because callers only check the status code of a delete.
     */
    @POST(DELETE_QR_PAYMENT_ENDPOINT)
    fun deleteQrPaymentRecord(
        @Body deleteQrPaymentRequestBody: DeleteQrPaymentRequestBody
    ): Single<Response<Any>>
}
