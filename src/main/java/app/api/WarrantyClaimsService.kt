/*
 * Declares the warranty REST endpoints for Retrofit to implement. Each method sends one request
 * and returns an RxJava Single that emits once and sends nothing until it is subscribed. The claim
 * lookups and cancellation hand back the parsed body itself. The sales-order, bill-of-materials
 * and credit-memo calls wrap the body in a Response so callers can read the HTTP status.
 */
package app.api

import app.api.dto.BillOfMaterialsRequest
import app.api.dto.BillOfMaterialsResponseBody
import app.api.dto.CancelClaimRequest
import app.api.dto.CancelClaimResponse
import app.api.dto.ClaimsDetailsDataResponse
import app.api.dto.CreditMemoPrepareRequest
import app.api.dto.CreditMemoPrepareResponseBody
import app.api.dto.CreditMemoValidateRequest
import app.api.dto.CreditMemoValidateResponseBody
import app.api.dto.NewOrderVerificationRequest
import app.api.dto.NewOrderVerificationResponseBody
import app.api.dto.SalesOrderCreateRequest
import app.api.dto.SalesOrderCreateResponseBody
import app.api.dto.SalesOrderReplacementResponse
import app.api.dto.SalesOrderRequest
import app.api.dto.SalesOrderResponse
import app.api.dto.SalesWithBillOfMaterialRequest
import app.claims.ClaimDetailRequest
import app.claims.ClaimsResult
import app.claims.ClaimsSummaryRequest
import app.claims.FilterFieldDescriptor
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Partner warranty claims, sales orders and credit memos, served under /api/warranty on
 * AppConfig.baseUrl (see WarrantyClaimApi for the legacy claims of the same API).
 */
interface WarrantyClaimsService {
    /**
     * Every path starts with a slash, so Retrofit resolves it from the host root of the base URL
     * and drops any path the base URL carries. This is the only GET, and it sends no body.
     */
    @GET("/api/warranty/claim/filter_values")
    fun fetchClaimsOverview(): Single<FilterFieldDescriptor>

    /**
     * Returns the body directly, so a non-2xx status reaches the subscriber as an HttpException
     * error rather than as a value.
     */
    @POST("/api/warranty/claim/summaries")
    fun getClaimSummaries(@Body claimsSummaryRequest: ClaimsSummaryRequest): Single<ClaimsResult>

    @POST("/api/warranty/claim/details")
    fun getClaimsDetails(@Body claimDetailRequest: ClaimDetailRequest): Single<ClaimsDetailsDataResponse>

    @POST("/api/warranty/claim/cancel")
    fun cancelClaim(@Body cancelClaimRequest: CancelClaimRequest): Single<CancelClaimResponse>

    @POST("/api/warranty/sales_order/search")
    fun getSalesOrder(@Body salesOrderRequest: SalesOrderRequest): Single<SalesOrderResponse>

    /**
     * Because the result is wrapped in Response, the Single succeeds for any HTTP status. Callers
     * must check isSuccessful, since body() is null on an error status.
     */
    @POST("/api/warranty/sales_order/bill_of_materials")
    fun getSalesOrderWithBillOfMaterials(
        @Body salesWithBillOfMaterialRequest: SalesWithBillOfMaterialRequest
    ): Single<Response<SalesOrderReplacementResponse>>

    @POST("/api/warranty/bill_of_materials")
    fun getBillOfMaterials(@Body billOfMaterialsRequest: BillOfMaterialsRequest): Single<Response<BillOfMaterialsResponseBody>>

    @POST("/api/warranty/sales_order/validate")
    fun getNewOrderVerification(
        @Body newOrderVerificationRequest: NewOrderVerificationRequest
    ): Single<Response<NewOrderVerificationResponseBody>>

    @POST("/api/warranty/sales_order/create")
    fun getSalesOrderCreate(@Body salesOrderCreateRequest: SalesOrderCreateRequest): Single<Response<SalesOrderCreateResponseBody>>

    /**
     * Validate and prepare use the same wrapped form, so their error statuses also arrive as
     * values, not as errors.
     */
    @POST("/api/warranty/credit_memo/validate")
    fun getCreditMemoValidate(
        @Body creditMemoValidateRequest: CreditMemoValidateRequest
    ): Single<Response<CreditMemoValidateResponseBody>>

    @POST("/api/warranty/credit_memo/prepare")
    fun getCreditMemoPrepare(
        @Body creditMemoPrepareRequest: CreditMemoPrepareRequest
    ): Single<Response<CreditMemoPrepareResponseBody>>
}
