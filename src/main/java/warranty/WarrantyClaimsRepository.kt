/*
 * Contract for warranty claim operations, each returning an RxJava 2 Single that emits one result
 * or an error. It covers the claims overview and claim summaries, claim details and cancellation,
 * sales order search with replacement parts, bills of materials, and validating or creating credit
 * memos and new sales orders.
 */
package warranty

import app.api.dto.BillOfMaterialsRequest
import app.api.dto.CreditMemoPrepareRequest
import app.api.dto.CreditMemoValidateRequest
import app.api.dto.NewOrderVerificationRequest
import app.api.dto.SalesOrderCreateRequest
import app.claims.BillOfMaterials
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
import io.reactivex.Single

interface WarrantyClaimsRepository {
	fun fetchClaimsOverview(): Single<FilterFieldDescriptor>
	/**
	 * The vendor, an optional filter (which may be null) and the accounts joined into one
	 * comma-separated string together make up the summary request.
	 */
	fun submitWarrantyClaim(
		vendor: Int,
		filter: ClaimFilter?,
		accountCommaSeparated: String,
	): Single<ClaimsResult>

	fun getClaimDetails(itemGUID: String): Single<ClaimDetails>

	fun getSalesOrderReplacementParts(salesOrderItem: OrderItem): Single<ReplacementPartsOrder>
	fun searchSalesOrders(searchOrderCriteria: SearchOrderCriteria): Single<List<OrderItem>>
	/**
	 * Emits a success flag. A refused cancellation can arrive as false rather than as an error.
	 */
	fun cancelClaim(claimGUID: String): Single<Boolean>
	fun getBillOfMaterials(billOfMaterialsRequest: BillOfMaterialsRequest): Single<BillOfMaterials>
	fun prepareCreditMemo(creditMemoPrepareRequest: CreditMemoPrepareRequest): Single<OrderConformation>
	fun createSalesOrder(salesOrderCreateRequest: SalesOrderCreateRequest): Single<AddToCartResult>
	fun validateNewOrder(newOrderVerificationRequest: NewOrderVerificationRequest): Single<OrderVerification>
	fun validateCreditMemo(creditMemoValidateRequest: CreditMemoValidateRequest): Single<OrderVerification>
}
