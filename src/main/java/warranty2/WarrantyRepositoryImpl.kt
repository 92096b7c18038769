/*
 * Implements OrderService by sending each call either to a PreferenceStore for locally kept state
 * or to WarrantyClaimsRepository and SearchRepository for remote work returned as RxJava Singles.
 * Local getters and setters work in pairs through the store: setState, getState and clearCache for
 * the claim filter; setSettings and getSettings for unit information; saveDraft and
 * getOrderHistory for the bill of materials; setOrder and getOrder for the replacement-parts
 * order. Remote results are never written to the store here, so a caller must pass them to the
 * matching setter to keep them. Most remote calls attach logging side effects under TAG without
 * changing what the Single emits. Four order and credit-memo methods build the same
 * SalesOrderValidateRequest shape from unit information, account and selected parts.
 */
package warranty2

import com.selveno.domain.models.userInfo.Account
import app.api.dto.BillOfMaterialsRequest
import app.api.dto.CreditMemoPrepareRequest
import app.api.dto.CreditMemoValidateRequest
import app.api.dto.NewOrderVerificationRequest
import app.api.dto.SalesOrderCreateRequest
import app.api.dto.SalesOrderValidateRequest
import app.bom.customerAccountToRheemWarrantyContractor
import app.bom.ownerToRheemHomeowner
import app.bom.selectedFailedPartsToRheemWarrantyItems
import app.bom.selectedReplacementsToRheemWarrantyItems
import app.bom.toUnitInformationModel
import app.claims.AddToCartResult
import app.claims.BillOfMaterials
import app.claims.ClaimDetails
import app.claims.ClaimFilter
import app.claims.ClaimsResult
import app.claims.FilterFieldDescriptor
import app.claims.FilterFieldDescriptorData
import app.claims.OrderConformation
import app.claims.OrderItem
import app.claims.OrderVerification
import app.claims.RheemFailedPart
import app.claims.ReplacementPart
import app.claims.ReplacementPartsOrder
import app.claims.SearchOrderCriteria
import app.claims.WarrantyUnitInformation
import app.data.SearchRepository
import app.order.OrderService
import app.preferences.PreferenceStore
import logging.Logger
import io.reactivex.Single
import warranty.WarrantyClaimsRepository

/**
 * Holds no mutable state of its own; all persistence lives in the injected PreferenceStore.
 */
class WarrantyRepositoryImpl(
    warrantyLocalDataSource: PreferenceStore,
    warrantyRemoteDataSource: WarrantyClaimsRepository,
    customLoggingHandler: Logger,
    private val searchRepository: SearchRepository,
) : OrderService {

    /**
     * The constructor parameters are kept under shorter private names, while searchRepository is
     * declared directly as a property.
     */
    private val localDataSource: PreferenceStore = warrantyLocalDataSource
    private val remoteDataSource: WarrantyClaimsRepository = warrantyRemoteDataSource
    private val loggingHandler: Logger = customLoggingHandler

    /**
     * getState returns whatever the store holds from the last save, and clearCache removes it
     * through the store.
     */
    override fun setState(claimFilter: ClaimFilter) = localDataSource.saveClaimFilter(claimFilter)

    override fun clearCache() = localDataSource.clearClaimFilter()

    override fun getState(): ClaimFilter = localDataSource.getClaimFilter()

    /**
     * Returns the remote claim details as they are, with no logging, so errors reach the
     * subscriber unlogged.
     */
    override fun checkAvailability(itemGUID: String): Single<ClaimDetails> =
        remoteDataSource.getClaimDetails(itemGUID)

    override fun getOrderDetail(
        limit: Int,
        claimFilter: ClaimFilter?,
        accountCommaSeparated: String,
    ): Single<ClaimsResult> {

        // Passes limit, the nullable filter and the account string unchanged. The doOn hooks run
        // once for each subscriber's success or error, and the error still reaches the subscriber
        // after it is logged.
        return remoteDataSource.submitWarrantyClaim(limit, claimFilter, accountCommaSeparated)
            .doOnSuccess {
                loggingHandler.sendLogToHandler(TAG, 'v', "onSuccess/getClaimsSummary")
            }
            .doOnError { error ->
                loggingHandler.sendLogToHandler(TAG, 'e', error.message, true)
            }
    }

    /**
     * Stores the loading flag through setFlag; nothing in this class reads it back.
     */
    override fun setLoading(isLoading: Boolean) = localDataSource.setFlag(isLoading)
    override fun loadSession(): Single<FilterFieldDescriptor> {
        // Fetches remote claims overview data as a FilterFieldDescriptor, logging success or
        // error.
        return remoteDataSource.fetchClaimsOverview()
            .doOnSuccess {
                loggingHandler.sendLogToHandler(TAG, 'v', "onSuccess/getFilterValues")
            }
            .doOnError { error ->
                loggingHandler.sendLogToHandler(TAG, 'e', error.message, true)
            }
    }

    override fun getItems(): Single<List<FilterFieldDescriptorData>> {
        // Served from local storage only; no remote call is made.
        return localDataSource.getSearchFilterFields()
    }

    override fun getSettings(): Single<WarrantyUnitInformation> {
        return localDataSource.getUnitInformation()
    }

    override fun updateSettings(parameters: Map<String, String>): Single<WarrantyUnitInformation> {
        // flatMap wrapping Single.just behaves like map here. If toUnitInformationModel throws,
        // the exception becomes the Single's error and is logged by doOnError. The converted model
        // is not saved; call setSettings to make getSettings return it.
        return searchRepository.searchProductsRaw(parameters)
            .flatMap { result ->
                Single.just(result.data.toUnitInformationModel())
            }.doOnError { error ->
                loggingHandler.sendLogToHandler(TAG, 'e', error.message, true)
            }.doOnSuccess {
                loggingHandler.sendLogToHandler(TAG, 'v', "onSuccess/searchEntitlement")
            }
    }

    /**
     * Writes the model that getSettings later reads back.
     */
    override fun setSettings(unitInformationModel: WarrantyUnitInformation) {
        localDataSource.saveUnitInformation(unitInformationModel)
    }

    /**
     * This reads getBillOfMaterials from local storage, while saveDraft writes through
     * saveBillOfMaterials.
     */
    override fun getOrderHistory(): Single<BillOfMaterials> =
        localDataSource.getBillOfMaterials()

    override fun searchItems(
        serialNumber: String,
        customerAccountNumber: String?,
        preferredBranchId: String,
        vendor: String,
        showOnlyEcomProducts: Boolean,
    ): Single<BillOfMaterials> {
        // BillOfMaterialsRequest is built positionally (branch, account, serial, vendor,
        // e-commerce flag), so this order must match its constructor. The result is not stored;
        // saveDraft persists it for getOrderHistory.
        return remoteDataSource.getBillOfMaterials(
            billOfMaterialsRequest = BillOfMaterialsRequest(
                preferredBranchId,
                customerAccountNumber,
                serialNumber,
                vendor,
                showOnlyEcomProducts
            )
        ).doOnError { error ->
            loggingHandler.sendLogToHandler(TAG, 'e', error.message, true)
        }.doOnSuccess {
            loggingHandler.sendLogToHandler(TAG, 'v', "onSuccess/getReplacementParts")
        }
    }

    override fun getOrder(): Single<ReplacementPartsOrder> {
        // Reads the order last written by setOrder.
        return localDataSource.getSalesOrderReplacementParts()
    }

    override fun setOrder(salesOrderReplacementParts: ReplacementPartsOrder) {
        return localDataSource.saveSalesOrderReplacementParts(salesOrderReplacementParts)
    }

    override fun submitRequest(salesOrderItem: OrderItem): Single<ReplacementPartsOrder> {
        // Remote lookup for a single OrderItem. The result is not stored; setOrder keeps it.
        return remoteDataSource.getSalesOrderReplacementParts(salesOrderItem)
            .doOnError { error ->
                loggingHandler.sendLogToHandler(TAG, 'e', error.message, true)
            }.doOnSuccess {
                loggingHandler.sendLogToHandler(TAG, 'v', "onSuccess/getSalesOrderReplacementParts")
            }
    }

    override fun validateCode(claimGUID: String): Single<Boolean> {
        // Delegates to remoteDataSource.cancelClaim with the GUID and returns its Boolean Single
        // without logging.
        return remoteDataSource.cancelClaim(claimGUID)
    }

    /**
     * Writes the bill of materials that getOrderHistory reads back.
     */
    override fun saveDraft(billOfMaterials: BillOfMaterials) {
        return localDataSource.saveBillOfMaterials(billOfMaterials)
    }

    override fun getNewOrderVerification(
        serialNumber: String,
        customerAccount: Account?,
        unitInformationModel: WarrantyUnitInformation,
        customerName: String?,
        customerEmail: String,
        preferredBranchId: String,
        selectedReplacements: List<RheemFailedPart>,
        micronUnitItemId: String,
        vendor: String,
    ): Single<OrderVerification> {
        // preferredBranchId.toInt() runs while the request is built, before any Single exists. A
        // non-numeric id such as "12A" therefore throws NumberFormatException straight to the
        // caller instead of through onError, and is not logged. The string form is kept for
        // unitBranchId, a null installation date becomes "", and micronUnitItemId fills both the
        // unit GUID and each warranty item.
        return remoteDataSource.validateNewOrder(
            newOrderVerificationRequest = NewOrderVerificationRequest(
                vendor = vendor,
                salesOrderValidateRequest = SalesOrderValidateRequest(
                    mincronUnitGuid = micronUnitItemId,
                    branchId = preferredBranchId.toInt(),
                    homeOwner = ownerToRheemHomeowner(unitInformationModel),
                    rheemWarrantyContractor = customerAccountToRheemWarrantyContractor(customerAccount),
                    unitBranchId = preferredBranchId,
                    unitModelNumber = unitInformationModel.modelNumber,
                    unitSerialNumber = unitInformationModel.serialNumber,
                    installationDate = unitInformationModel.installationDate ?: "",
                    rheemWarrantyItems = selectedReplacementsToRheemWarrantyItems(
                        micronUnitItemId,
                        preferredBranchId,
                        selectedReplacements,
                        customerName,
                        customerEmail
                    ),
                )
            )
        ).doOnSuccess {
            loggingHandler.sendLogToHandler(TAG, 'v', "onSuccess/getNewOrderVerification")
        }.doOnError { error ->
            loggingHandler.sendLogToHandler(TAG, 'e', error.message, true)
        }
    }

    override fun getSalesOrderCreate(
        serialNumber: String,
        customerAccount: Account?,
        unitInformationModel: WarrantyUnitInformation,
        customerName: String?,
        customerEmail: String,
        preferredBranchId: String,
        selectedReplacements: List<RheemFailedPart>,
        micronUnitItemId: String,
        vendor: String,
    ): Single<AddToCartResult> {
        // Sends the same fields as getNewOrderVerification, but wrapped as a one-element claims
        // list. It also parses preferredBranchId eagerly, with the same synchronous failure on
        // non-numeric input.
        return remoteDataSource.createSalesOrder(
            salesOrderCreateRequest = SalesOrderCreateRequest(
                vendor = vendor,
                claims = listOf(
                    SalesOrderValidateRequest(
                        mincronUnitGuid = micronUnitItemId,
                        branchId = preferredBranchId.toInt(),
                        homeOwner = ownerToRheemHomeowner(unitInformationModel),
                        rheemWarrantyContractor = customerAccountToRheemWarrantyContractor(customerAccount),
                        unitBranchId = preferredBranchId,
                        unitModelNumber = unitInformationModel.modelNumber,
                        unitSerialNumber = unitInformationModel.serialNumber,
                        installationDate = unitInformationModel.installationDate ?: "",
                        rheemWarrantyItems = selectedReplacementsToRheemWarrantyItems(
                            micronUnitItemId,
                            preferredBranchId,
                            selectedReplacements,
                            customerName,
                            customerEmail
                        ),
                    )
                )
            )
        ).doOnSuccess {
            loggingHandler.sendLogToHandler(TAG, 'v', "onSuccess/getSalesOrderCreate")
        }.doOnError { error ->
            loggingHandler.sendLogToHandler(TAG, 'e', error.message, true)
        }
    }

    override fun getCreditMemoValidate(
        serialNumber: String,
        customerAccount: Account?,
        unitInformationModel: WarrantyUnitInformation,
        customerName: String?,
        customerEmail: String,
        orderBranchId: Int,
        selectedFailedParts: List<ReplacementPart>,
        vendor: String,
    ): Single<OrderVerification> {
        // The unit GUID comes from the first selected failed part, or "" when the list is empty.
        // orderBranchId is already an Int, so no parsing can fail here; unitBranchId is its
        // decimal string, for example 42 becomes "42".
        return remoteDataSource.validateCreditMemo(
            CreditMemoValidateRequest(
                vendor = vendor,
                salesOrderValidateRequest = SalesOrderValidateRequest(
                    mincronUnitGuid = if (!selectedFailedParts.isNullOrEmpty()) selectedFailedParts.first().micronUnitGuid else "",
                    branchId = orderBranchId,
                    homeOwner = ownerToRheemHomeowner(unitInformationModel),
                    rheemWarrantyContractor = customerAccountToRheemWarrantyContractor(customerAccount),
                    unitBranchId = orderBranchId.toString(),
                    unitModelNumber = unitInformationModel.modelNumber,
                    unitSerialNumber = unitInformationModel.serialNumber,
                    installationDate = unitInformationModel.installationDate ?: "",
                    rheemWarrantyItems = selectedFailedPartsToRheemWarrantyItems(
                        orderBranchId,
                        selectedFailedParts,
                        customerName,
                        customerEmail
                    ),
                )
            )
        ).doOnError { error ->
            loggingHandler.sendLogToHandler(TAG, 'e', error.message, true)
        }.doOnSuccess {
            loggingHandler.sendLogToHandler(TAG, 'v', "onSuccess/getCreditMemoValidate")
        }
    }

    override fun getCreditMemoPrepare(
        serialNumber: String,
        customerAccount: Account?,
        unitInformationModel: WarrantyUnitInformation,
        customerName: String?,
        customerEmail: String,
        orderBranchId: Int,
        selectedFailedParts: List<ReplacementPart>,
        vendor: String,
    ): Single<OrderConformation> {
        // Builds the same request as getCreditMemoValidate, but claims is a single object rather
        // than a list, and the reply is an OrderConformation.
        return remoteDataSource.prepareCreditMemo(
            CreditMemoPrepareRequest(
                vendor = vendor,
                claims = SalesOrderValidateRequest(
                    mincronUnitGuid = if (!selectedFailedParts.isNullOrEmpty()) selectedFailedParts.first().micronUnitGuid else "",
                    branchId = orderBranchId,
                    homeOwner = ownerToRheemHomeowner(unitInformationModel),
                    rheemWarrantyContractor = customerAccountToRheemWarrantyContractor(customerAccount),
                    unitBranchId = orderBranchId.toString(),
                    unitModelNumber = unitInformationModel.modelNumber,
                    unitSerialNumber = unitInformationModel.serialNumber,
                    installationDate = unitInformationModel.installationDate ?: "",
                    rheemWarrantyItems = selectedFailedPartsToRheemWarrantyItems(
                        orderBranchId,
                        selectedFailedParts,
                        customerName,
                        customerEmail
                    ),
                )
            )
        ).doOnError { error ->
            loggingHandler.sendLogToHandler(TAG, 'e', error.message, true)
        }.doOnSuccess {
            loggingHandler.sendLogToHandler(TAG, 'v', "onSuccess/getCreditMemoPrepare")
        }
    }

    override fun getList(searchOrderCriteria: SearchOrderCriteria): Single<List<OrderItem>> {
        // Passes the criteria through unchanged with no logging.
        return remoteDataSource.searchSalesOrders(searchOrderCriteria)
    }

    companion object {
        /**
         * The simple class name used as the tag on every log call in this class.
         */
        private val TAG = WarrantyRepositoryImpl::class.java.simpleName
    }
}
