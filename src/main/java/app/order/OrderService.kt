/*
 * Declares the operations of a claims and replacement-parts ordering flow. Remote lookups and
 * submissions return RxJava Single. Held state (loading flag, claim filter, warranty settings,
 * current order and draft) is set synchronously. Two parameter shapes recur in the order calls.
 * The credit memo calls take Int quantities and ReplacementPart lists, while order verification
 * and sales order creation take String quantities and FailedPart lists.
 */
package app.order

import com.selveno.domain.models.userInfo.Account
import java.util.UUID
import io.reactivex.Single
import app.util.SearchHelper
import app.claims.AddToCartResult
import app.claims.BillOfMaterials
import app.claims.ClaimDetails
import app.claims.ClaimFilter
import app.claims.ClaimsResult
import app.claims.RheemFailedPart as FailedPart
import app.claims.FilterFieldDescriptor
import app.claims.FilterFieldDescriptorData
import app.claims.OrderConformation
import app.claims.OrderItem
import app.claims.OrderVerification
import app.claims.ReplacementPart
import app.claims.ReplacementPartsOrder
import app.claims.SearchOrderCriteria
import app.claims.WarrantyUnitInformation

interface OrderService {

    fun setLoading(boolean: Boolean)

    fun loadSession(): Single<FilterFieldDescriptor>

    /**
     * Returns the held filter directly, not wrapped in a Single.
     */
    fun getState(): ClaimFilter

    fun setState(state: ClaimFilter)

    fun getItems(): Single<List<FilterFieldDescriptorData>>

    fun clearCache()

    fun checkAvailability(model: String): Single<ClaimDetails>

    fun getSettings(): Single<WarrantyUnitInformation>

    fun setSettings(settings: WarrantyUnitInformation)

    /**
     * Takes field changes as string pairs and yields the resulting settings.
     */
    fun updateSettings(changes: Map<String, String>): Single<WarrantyUnitInformation>

    fun getList(criteria: SearchOrderCriteria): Single<List<OrderItem>>

    fun validateCode(code: String): Single<Boolean>

    fun submitRequest(request: OrderItem): Single<ReplacementPartsOrder>

    fun getOrderDetail(id: Int, filter: ClaimFilter?, email: String): Single<ClaimsResult>

    /**
     * brand defaults to SearchHelper.getBrandName(), evaluated on each call that omits it.
     */
    fun getCreditMemoPrepare(
        soldToId: String,
        account: Account?,
        warranty: WarrantyUnitInformation,
        modelNumber: String?,
        serialNumber: String,
        productQuantity: Int,
        soapBodyReplacementPartList: List<ReplacementPart>,
        brand: String = SearchHelper.getBrandName()
    ): Single<OrderConformation>

    fun getOrderHistory(): Single<BillOfMaterials>

    /**
     * requestId defaults to a new random UUID string per call, so calls that rely on the default
     * carry different ids.
     */
    fun getSalesOrderCreate(
        soldToId: String,
        account: Account?,
        warranty: WarrantyUnitInformation,
        modelNumber: String?,
        serialNumber: String,
        productQuantity: String,
        soapBodyReplacementPartList: List<FailedPart>,
        requestId: String = UUID.randomUUID().toString(),
        brand: String = SearchHelper.getBrandName()
    ): Single<AddToCartResult>

    fun getNewOrderVerification(
        soldToId: String,
        account: Account?,
        warranty: WarrantyUnitInformation,
        modelNumber: String?,
        serialNumber: String,
        productQuantity: String,
        soapBodyReplacementPartList: List<FailedPart>,
        requestId: String = UUID.randomUUID().toString(),
        brand: String = SearchHelper.getBrandName()
    ): Single<OrderVerification>

    /**
     * Takes the same parameters as getCreditMemoPrepare but yields OrderVerification, like
     * getNewOrderVerification.
     */
    fun getCreditMemoValidate(
        soldToId: String,
        account: Account?,
        warranty: WarrantyUnitInformation,
        modelNumber: String?,
        serialNumber: String,
        productQuantity: Int,
        soapBodyReplacementPartList: List<ReplacementPart>,
        brand: String = SearchHelper.getBrandName()
    ):Single<OrderVerification>

    fun saveDraft(billOfMaterials: BillOfMaterials)
    /**
     * setOrder is synchronous while getOrder wraps the order in a Single.
     */
    fun setOrder(order: ReplacementPartsOrder)
    fun getOrder(): Single<ReplacementPartsOrder>
    fun searchItems(
        first: String,
        last: String?,
        model: String,
        orderID: String,
        showSuggestedOrders: Boolean
    ): Single<BillOfMaterials>
}
