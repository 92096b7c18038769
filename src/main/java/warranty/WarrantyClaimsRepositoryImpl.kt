/*
 * Implements the warranty claims repository on top of WarrantyClaimsService, mapping responses to
 * domain objects with extension mappers and turning failures into Single errors with fixed
 * messages. Most calls use the injected service. createSalesOrder and prepareCreditMemo instead
 * build a new service on every call, using a client made from the injected builder plus the extra
 * interceptor and a longer read timeout. Calls that return a raw Retrofit Response check
 * isSuccessful before mapping, while calls that return a parsed body are mapped directly.
 */
package warranty

import android.content.res.Resources
import app.api.WarrantyClaimsService
import app.api.dto.CancelClaimRequest
import app.api.dto.CancelClaimResponse
import app.api.dto.BillOfMaterialsRequest
import app.api.dto.ClaimsDetailsDataResponse
import app.api.dto.CreditMemoPrepareRequest
import app.api.dto.CreditMemoValidateRequest
import app.api.dto.CreditMemoValidateResponseBody
import app.api.dto.NewOrderVerificationRequest
import app.api.dto.NewOrderVerificationResponseBody
import app.api.dto.SalesOrderCreateRequest
import app.api.dto.SalesOrderReplacementResponse
import app.api.dto.SalesOrderResponse
import app.claims.BillOfMaterials
import app.claims.ClaimDetailRequest
import app.claims.ClaimDetails
import app.claims.ClaimFilter
import app.claims.ClaimsResult
import app.claims.FilterFieldDescriptor
import app.claims.OrderConformation
import app.claims.OrderItem
import app.claims.OrderVerification
import app.claims.AddToCartResult
import app.claims.ReplacementPartsOrder
import app.claims.SearchOrderCriteria
import app.bom.toSalesOrderItemRequest
import app.bom.toSearchFilter
import app.bom.createClaimsSummaryRequest
import app.bom.toBillOfMaterialsSingle
import app.bom.parseErrorMessage
import app.bom.toClaimDetails
import app.bom.toCreditMemoPrepare
import app.bom.toCreditMemoValidate
import app.bom.toNewOrderVerification
import app.bom.toSalesOrderCreate
import app.bom.toSalesOrderItems
import app.bom.toSalesOrderReplacementParts
import app.config.AppConfig
import retrofit2.converter.gson.GsonConverterFactory
import app.network.ServiceFactory
import io.reactivex.Single
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Response
import java.util.concurrent.TimeUnit

class WarrantyClaimsRepositoryImpl(
	private val warrantyClaimsService: WarrantyClaimsService,
	private val clientBuilder: OkHttpClient.Builder,
	private val interceptor: Interceptor
) : WarrantyClaimsRepository {

	/**
	 * Passed straight through, with no mapping or error handling.
	 */
	override fun fetchClaimsOverview(): Single<FilterFieldDescriptor> {
		return warrantyClaimsService.fetchClaimsOverview()
	}

	override fun validateCreditMemo(creditMemoValidateRequest: CreditMemoValidateRequest): Single<OrderVerification> {
		return warrantyClaimsService.getCreditMemoValidate(creditMemoValidateRequest).flatMap{
			mapCreditMemoValidate(it)
		}
	}

	override fun validateNewOrder(newOrderVerificationRequest: NewOrderVerificationRequest): Single<OrderVerification> {
		return warrantyClaimsService.getNewOrderVerification(newOrderVerificationRequest).flatMap {
			mapNewOrderVerification(it)
		}
	}

	override fun submitWarrantyClaim(
		vendor: Int,
		filter: ClaimFilter?,
		accountCommaSeparated: String
	): Single<ClaimsResult> {
		// createClaimsSummaryRequest packs the three arguments into one request, and the service's
		// Single is returned unchanged.
		return warrantyClaimsService.getClaimSummaries(createClaimsSummaryRequest(vendor, filter, accountCommaSeparated))
	}

	override fun getClaimDetails(itemGUID: String): Single<ClaimDetails> {
		// The GUID is sent as the itemGUID field of a ClaimDetailRequest.
		return warrantyClaimsService.getClaimsDetails(ClaimDetailRequest(itemGUID = itemGUID)).flatMap {
			mapClaimDetails(it)
		}

	}

	override fun getSalesOrderReplacementParts(salesOrderItem: OrderItem): Single<ReplacementPartsOrder> {
		// toSalesOrderItemRequest converts the domain item into the request shape the service
		// expects.
		return warrantyClaimsService.getSalesOrderWithBillOfMaterials(salesOrderItem.toSalesOrderItemRequest()).flatMap {
			mapSalesOrderBillOfMaterials(it)
		}
	}

	override fun searchSalesOrders(searchOrderCriteria: SearchOrderCriteria): Single<List<OrderItem>> {
		// toSearchFilter turns the criteria into the service's filter before the call is made.
		return warrantyClaimsService.getSalesOrder(toSearchFilter(searchOrderCriteria)).flatMap {
			mapSalesOrderItems(it)
		}
	}

	override fun cancelClaim(claimGUID: String): Single<Boolean> {
		// The claim GUID is wrapped in a CancelClaimRequest, and mapCancelClaim reduces the
		// response to its success flag.
		return warrantyClaimsService.cancelClaim(CancelClaimRequest(claimGUID)).flatMap {
			mapCancelClaim(it)
		}
	}

	override fun createSalesOrder(salesOrderCreateRequest: SalesOrderCreateRequest): Single<AddToCartResult> {
		// Read timeout in seconds: 90, to allow for a slow order creation. The interceptor and
		// timeout go on a copy of the shared builder, which itself stays unchanged.
		val time = 90L
		// Because the service is built inside the method, every order creation makes a new
		// OkHttpClient and Retrofit service rather than reusing warrantyClaimsService.
		var retrofit = ServiceFactory.create(
			WarrantyClaimsService::class.java, AppConfig.baseUrl,
			clientBuilder.build().newBuilder().addInterceptor(interceptor).readTimeout(time, TimeUnit.SECONDS).build(),
			GsonConverterFactory.create()
		)
		// A failed status gives the fixed error message. A successful response is replaced by the
		// Single its body maps to.
		return retrofit.getSalesOrderCreate(salesOrderCreateRequest).flatMap { response ->
			if (response.isSuccessful) {
				response.body()?.let {
					it.toSalesOrderCreate()
				}
			} else {
				Single.error(Throwable("There is an error from sales order create call."))
			}
		}
	}

	override fun prepareCreditMemo(creditMemoPrepareRequest: CreditMemoPrepareRequest): Single<OrderConformation> {
		// Same 90-second client setup as createSalesOrder, also on a copy of the shared builder.
		val time = 90L
		var retrofit = ServiceFactory.create(
			WarrantyClaimsService::class.java, AppConfig.baseUrl,
			clientBuilder.build().newBuilder().addInterceptor(interceptor).readTimeout(time, TimeUnit.SECONDS).build(),
			GsonConverterFactory.create()

		)
		// For a failed status this uses the same error text as mapCreditMemoValidate, so the two
		// failures cannot be told apart by message.
		return retrofit.getCreditMemoPrepare(creditMemoPrepareRequest).flatMap { response ->
			if (response.isSuccessful) {
				response.body()?.let {
					it.toCreditMemoPrepare()
				}
			} else {
				Single.error(Throwable("There is no claim data available from credit memo validate call"))
			}
		}
	}

	override fun getBillOfMaterials(billOfMaterialsRequest: BillOfMaterialsRequest): Single<BillOfMaterials> {
		// Unlike the two methods above, this call uses the injected service and therefore that
		// client's default timeouts.
		return warrantyClaimsService.getBillOfMaterials(billOfMaterialsRequest).flatMap { response ->
			if (response.isSuccessful) {
				response.body()?.let {
					it.toBillOfMaterialsSingle()
				}
			} else {
				Single.error(Throwable("There was an error in the get bill of materials request."))
			}

		}
	}

	/**
	 * The body arrives already parsed, so no status check is made here, and the mapper's Single is
	 * returned as it is.
	 */
	private fun mapSalesOrderItems(salesOrderResponse: SalesOrderResponse): Single<List<OrderItem>> {
		return salesOrderResponse.toSalesOrderItems()
	}

	/**
	 * The return type is nullable because body()?.let yields null for a successful response with
	 * no body. The RxJava flatMap then turns that null into a NullPointerException error. The same
	 * holds for the other Response mappers.
	 */
	private fun mapSalesOrderBillOfMaterials(response: Response<SalesOrderReplacementResponse>): Single<ReplacementPartsOrder>? =
		if (response.isSuccessful) {
			response.body()?.let {
				it.toSalesOrderReplacementParts()
			}
		} else {
			// A 404 keeps the server's parsed error text as the Throwable message and attaches
			// Resources.NotFoundException as its cause. This lets subscribers tell a missing order
			// apart from every other failure, which all share one generic message.
			if (response.code() == 404) {
				parseErrorMessage(response.errorBody()).let {
					Single.error(Throwable(it, Resources.NotFoundException()))
				}
			} else {
				Single.error(Throwable("There was an error on get sales order with bill materials call."))
			}
		}

	private fun mapCancelClaim(cancelClaimResponse: CancelClaimResponse): Single<Boolean> {
		// Only the nested success flag is kept, and the rest of the cancel response is dropped.
		return Single.just(cancelClaimResponse.cancelClaimResponseData.success)
	}

	/**
	 * Null or empty data becomes an error instead of being mapped. For example, data = [] yields
	 * "There is no claim data available".
	 */
	private fun mapClaimDetails(claimsDetailsDataResponse: ClaimsDetailsDataResponse): Single<ClaimDetails> =
		if (claimsDetailsDataResponse.data.isNullOrEmpty().not()) {
			claimsDetailsDataResponse.toClaimDetails()
		} else {
			Single.error(Throwable("There is no claim data available"))
		}

	/**
	 * Any failed status, whatever its code, gives the same fixed message, and the error body is
	 * not read.
	 */
	private fun mapCreditMemoValidate(response: Response<CreditMemoValidateResponseBody>): Single<OrderVerification>? =
		if (response.isSuccessful) {
			response.body()?.let {
				it.toCreditMemoValidate()
			}
		} else {
			Single.error(Throwable("There is no claim data available from credit memo validate call"))
		}

	/**
	 * This works the same way as mapCreditMemoValidate but has its own failure message, so
	 * validation errors can be told apart from credit memo errors.
	 */
	private fun mapNewOrderVerification(response: Response<NewOrderVerificationResponseBody>): Single<OrderVerification>? {
		return if (response.isSuccessful) {
			response.body()?.let {
				it.toNewOrderVerification()
			}
		} else {
			Single.error(Throwable("There is no claim data available from sales order validate call."))
		}
	}
}
