/*
 * Sends the parts a user has selected to a set of claim calls and reports each outcome through
 * LiveData. There are two paths: selected failed parts from the sales-order items go to the
 * prepare and validate calls, and selected replacement parts from the bill of materials go to the
 * new-order verification and create calls. Construction starts loading unit information and the
 * PO-number permission. The screen then calls loadBillOfMaterials and loadSalesOrderItems, which
 * fill the lateinit state that the submit methods read. Every subscription runs on ioScheduler, is
 * observed on mainScheduler, and is held in one CompositeDisposable that onCleared disposes.
 */
package app.warranty2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.account.usecase.UserTypeProvider
import app.claims.AddToCartResult
import app.claims.BillOfMaterials
import app.claims.SalesOrderFailedPart as FailedPart
import app.claims.OrderConformation
import app.claims.OrderVerification
import app.claims.ReplacementPart
import app.claims.ReplacementPartsOrder
import app.claims.RheemFailedPart
import app.claims.RheemReplacementPart
import app.claims.RheemSubmittedItem
import app.claims.WarrantyErrorItem
import app.claims.WarrantyUnitInformation
import app.warranty.usecase.AccountMatchUseCase
import app.warranty.usecase.BillOfMaterialsProvider
import app.warranty.usecase.ClaimCreationUseCase
import app.warranty.usecase.ClaimDraftResetUseCase
import app.warranty.usecase.ClaimDraftSubmitter
import app.warranty.usecase.ClaimSubmissionUseCase
import app.warranty.usecase.ClaimSubmitter
import app.warranty.usecase.FlagSetter
import app.warranty.usecase.SelectedPartsClearUseCase
import app.warranty.usecase.SelectedReplacementItemsUseCase
import app.warranty.usecase.UnitInformationModelUseCase
import app.warranty.usecase.UnitInformationSaver
import com.selveno.domain.models.search.warrantyEntitlement.success.Address
import com.selveno.domain.models.search.warrantyEntitlement.success.Owner
import org.apache.commons.lang3.StringUtils
import java.util.Calendar
import app.rx.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.Scheduler
import app.config.AppConfig
import io.reactivex.disposables.CompositeDisposable

/**
 * The schedulers are injected rather than fixed, so a caller can pass immediate schedulers and
 * have every subscription complete synchronously.
 */
class SalesOrderWarrantyViewModel(
    val fromRheemWarranty: Boolean, private val getSelectedBillOfMaterialsUseCase: BillOfMaterialsProvider,
    private val getSelectedSalesOrderItemsUseCase: SelectedReplacementItemsUseCase,
    private val resetSelectedBillMaterialsUseCase: ClaimDraftResetUseCase,
    private val resetSelectedSalesOrderItemsUseCase: SelectedPartsClearUseCase,
    private val getUnitInformationModelUseCase: UnitInformationModelUseCase,
    private val saveUnitInformationModelUseCase: UnitInformationSaver,
    private val getCreditMemoValidateUseCase: ClaimSubmissionUseCase,
    private val getCreditMemoPrepareUseCase: ClaimCreationUseCase,
    private val getNewOrderVerificationUseCase: ClaimSubmitter,
    private val getUserTypeUseCase: UserTypeProvider,
    private val saveIsFromRheemWarrantyUseCase: FlagSetter,
    private val getCreateSalesOrderCreateUseCase: ClaimDraftSubmitter,
    private val isUserAccountAllowedToEnterPoNumber: AccountMatchUseCase,
    private val ioScheduler: Scheduler,
    private val mainScheduler: Scheduler
) : ViewModel() {

    /**
     * Set only when loadBillOfMaterials succeeds. Reading it earlier, through
     * getSelectedReplacements, hasAnySelectedReplacementFlag or either bill-of-materials submit,
     * throws UninitializedPropertyAccessException.
     */
    lateinit var billOfMaterials: BillOfMaterials
        private set
    /**
     * Set only when loadSalesOrderItems succeeds. The two credit-memo submits read its branchId
     * and selected parts, and hasFailedPartsSelected reads it too.
     */
    lateinit var salesOrderReplacementParts: ReplacementPartsOrder
        private set
    /**
     * Assigned when unit information loads. loadSalesOrderItems may later replace its owner in
     * place, so saveUnitInformation and the submits send the updated owner.
     */
    lateinit var unitInformationModel: WarrantyUnitInformation
        private set
    /**
     * Copied from the loaded unit information and passed as the first argument of all four submit
     * calls.
     */
    lateinit var serialNumber: String

    var poNumberAllowed = false
        private set
    /**
     * True only for two or more failed parts. For example, 2 failed parts gives true, and 1 or 0
     * gives false.
     */
    var multipleBillOfMaterials = false
    /**
     * Same rule as multipleBillOfMaterials, applied to the count of sales-order replacement parts.
     */
    var multipleSalesOrderItems = false
    /**
     * Stays false until submitNewOrderVerification succeeds, then holds the inverse of that
     * result's isMissingInfo.
     */
    var skipReplacement = false

    lateinit var modelNumber: String
    /**
     * These three names are recomputed by populateOwnerFields each time owner is assigned, so they
     * always follow the latest owner.
     */
    lateinit var ownerName: String
    lateinit var ownerFirstName: String
    lateinit var ownerLastName: String
    var ownerAddress: Address? = null
        private set
    lateinit var owner: Owner
    /**
     * Taken from owner.nameMasked, with a null value treated as false. It decides whether
     * loadSalesOrderItems may replace the owner, and it is the value refreshOwnerDetailsIfPresent
     * posts as the submit-enabled state.
     */
    var rheemWarrantyApplied: Boolean = false

    private val disposables = CompositeDisposable()

    /**
     * Set to true before each load and submit except loadSalesOrderItems and loadPoNumberAllowed.
     * It is set back to false on both success and error.
     */
    val loadingLiveData = MutableLiveData<Boolean>()
    val failedPartsLiveData = MutableLiveData<List<RheemFailedPart>>()
    val replacementPartsLiveData = MutableLiveData<List<ReplacementPart>>()
    val unitInfoLiveData = MutableLiveData<WarrantyUnitInformation>()
    val validateResultLiveData = MutableLiveData<OrderVerification>()
    val validateErrorLiveData = MutableLiveData<Boolean>()
    val prepareResultLiveData = MutableLiveData<OrderConformation>()
    val prepareErrorLiveData = MutableLiveData<Boolean>()
    val newOrderResultLiveData = MutableLiveData<OrderVerification>()
    /**
     * Both validate and new-order verification post their result's isMissingInfo here, before
     * their own result LiveData.
     */
    val poNumberLiveData = MutableLiveData<Boolean>()
    val refreshLiveData = MutableLiveData<Boolean>()
    val submitEnabledLiveData = MutableLiveData<Boolean>()
    val newOrderErrorLiveData = MutableLiveData<Boolean>()
    val createOrderResultLiveData = MutableLiveData<AddToCartResult>()
    val createOrderErrorLiveData = MutableLiveData<Boolean>()
    /** The cart shows once the parts of a new sales order have been added to it. */
    val cartVisibility = MutableLiveData<Boolean>()
    /** The commerce cart page, opened once the ordered parts are in the cart. */
    val deepLink: String
        get() = AppConfig.BU_SPECIFIC_CURRENT_COMMERCE_URL + "checkout/cart"

    /**
     * Both loads start at once and complete independently, so neither their finishing order nor
     * the moment the lateinit fields become set is fixed.
     */
    init {
        loadUnitInformation()
        loadPoNumberAllowed()
    }

    /**
     * For example, with first name "A" and last name "B" this returns "A B". With first name " "
     * it returns just "B".
     */
    private fun getOwnerFullName(): String {
        // When the first name is blank by StringUtils.isBlank, the full name is just the last name, with no
        // leading space.
        if (!StringUtils.isBlank(owner.firstName)) {
            return owner.firstName + " " + owner.lastName
        }
        return owner.lastName
    }

    /**
     * Keeps whole replacement-part entries that have at least one selected fail part, including
     * that entry's unselected fail parts. For entries X (one fail part selected) and Y (none
     * selected), the result is [X] with all of X's fail parts.
     */
    private fun getSelectedFailedParts() = salesOrderReplacementParts.replacementParts
        .filter { it.failParts.any { it.isSelected } }

    /**
     * Works like getSelectedFailedParts, but keeps failed parts that have any selected available
     * replacement part.
     */
    private fun getSelectedReplacements() = billOfMaterials.failedParts
        .filter { it.availableReplacementParts.any { it.isSelected } }

    /**
     * On success, owner must be assigned before the flag and populateOwnerFields read it. The
     * owner fields are filled before unitInfoLiveData is posted, so observers of that value find
     * ownerName already set.
     */
    private fun loadUnitInformation() {
        loadingLiveData.postValue(true)
        // loadingLiveData is set to true here and reset in both branches. On error nothing else
        // is posted and the lateinit fields stay unset.
        val disposable = getUnitInformationModelUseCase()
            .subscribeOn(ioScheduler)
            .observeOn(mainScheduler)
            .subscribeBy(
                onError = {
                    loadingLiveData.postValue(false)
                }, onSuccess = {
                    unitInformationModel = it
                    serialNumber = it.serialNumber
                    modelNumber = it.modelNumber
                    owner = it.owner
                    rheemWarrantyApplied = owner.nameMasked ?: false
                    populateOwnerFields()
                    loadingLiveData.postValue(false)
                    unitInfoLiveData.postValue(it)
                }
            )
        disposable.addTo(disposables)
    }

    private fun loadPoNumberAllowed() {
        // poNumberAllowed stays false until this succeeds, and also after a failure.
        val disposable = isUserAccountAllowedToEnterPoNumber().subscribeOn(ioScheduler)
            .observeOn(mainScheduler)
            .subscribeBy(
                onError = {

                }, onSuccess = {
                    poNumberAllowed = it
                }
            )
        disposable.addTo(disposables)
    }

    /**
     * Joins vendorClaimNumber values with ", " between items only. For example, ["A1","B2","C3"]
     * gives "A1, B2, C3", one item gives no separator, and an empty list gives "".
     */
    fun joinRheemItemSerials(rheemSubmittedItems: List<RheemSubmittedItem>) =
        buildString {
            rheemSubmittedItems.forEachIndexed { index, rheemSubmittedItem ->
                append(rheemSubmittedItem.vendorClaimNumber)
                if (index != rheemSubmittedItems.size - 1) {
                    append(", ")
                }
            }
        }

    /**
     * Same joining rule as joinRheemItemSerials, applied to brokenPartNumber.
     */
    fun joinRheemItemNames(rheemSubmittedItems: List<RheemSubmittedItem>) =
        buildString {
            rheemSubmittedItems.forEachIndexed { index, rheemSubmittedItem ->
                append(rheemSubmittedItem.brokenPartNumber)
                if (index != rheemSubmittedItems.size - 1) {
                    append(", ")
                }
            }
        }

    /**
     * Needs non-empty first and last names and a non-null, non-empty address1. A null address
     * fails through the safe call. Names made only of spaces pass, because this checks emptiness,
     * not blankness.
     */
    private fun hasCompleteOwnerDetails(owner: Owner) =
        owner.firstName.isNotEmpty() && owner.lastName.isNotEmpty() && !owner.address?.address1.isNullOrEmpty()

    /**
     * Reads the current owner, so owner must already be initialized. ownerAddress may end up null
     * when the owner has no address.
     */
    private fun populateOwnerFields() {
        ownerName = getOwnerFullName()
        ownerFirstName = owner.firstName
        ownerLastName = owner.lastName
        ownerAddress = owner.address
        setOwnerPostcode(owner.postcode)
    }

    /**
     * Needs unit information and sales-order items loaded. It sends the sales order's branchId and
     * only the entries chosen by getSelectedFailedParts.
     */
    fun submitCreditMemoPrepare() {
        loadingLiveData.postValue(true)
        val disposable = getCreditMemoPrepareUseCase.createClaim(
            serialNumber,
            salesOrderReplacementParts.branchId,
            unitInformationModel, getSelectedFailedParts()
        ).subscribeOn(ioScheduler)
            .observeOn(mainScheduler)
            .subscribeBy(
                onError = {
                    prepareErrorLiveData.postValue(false)
                    loadingLiveData.postValue(false)
                }, onSuccess = {
                    prepareResultLiveData.postValue(it)
                    loadingLiveData.postValue(false)
                }
            )
        disposable.addTo(disposables)
    }

    /**
     * The isInitialized guard is needed because owner is set only after unit information loads.
     * The submit-enabled value is posted in every case, and is false if unit information has not
     * loaded yet.
     */
    fun refreshOwnerDetailsIfPresent() {
        if (::owner.isInitialized) {
            populateOwnerFields()
        }
        submitEnabledLiveData.postValue(rheemWarrantyApplied)
    }

    /**
     * Sends the same arguments as submitCreditMemoPrepare but through the other use case. Only
     * this one of the two posts isMissingInfo to poNumberLiveData.
     */
    fun submitCreditMemoValidate() {
        loadingLiveData.postValue(true)
        val disposable = getCreditMemoValidateUseCase.submitWarrantyClaim(
            serialNumber,
            salesOrderReplacementParts.branchId,
            unitInformationModel, getSelectedFailedParts()
        ).subscribeOn(ioScheduler)
            .observeOn(mainScheduler)
            .subscribeBy(
                onError = {
                    validateErrorLiveData.postValue(false)
                    loadingLiveData.postValue(false)
                }, onSuccess = {
                    poNumberLiveData.postValue(it.isMissingInfo)
                    validateResultLiveData.postValue(it)
                    loadingLiveData.postValue(false)
                }
            )
        disposable.addTo(disposables)
    }

    /**
     * Sends the entries chosen by getSelectedReplacements and no branch id. For example,
     * isMissingInfo false leaves skipReplacement true.
     */
    fun submitNewOrderVerification() {
        loadingLiveData.postValue(true)
        val disposable = getNewOrderVerificationUseCase.submitClaim(
            serialNumber,
            unitInformationModel, getSelectedReplacements()
        ).subscribeOn(ioScheduler)
            .observeOn(mainScheduler)
            .subscribeBy(
                onError = {
                    newOrderErrorLiveData.postValue(false)
                    loadingLiveData.postValue(false)
                }, onSuccess = {
                    skipReplacement = !it.isMissingInfo
                    poNumberLiveData.postValue(it.isMissingInfo)
                    newOrderResultLiveData.postValue(it)
                    loadingLiveData.postValue(false)
                }
            )
        disposable.addTo(disposables)
    }

    /**
     * The reset use case runs only after the failed parts are stored and posted. On error, nothing
     * is stored or reset.
     */
    fun loadBillOfMaterials() {
        loadingLiveData.postValue(true)
        val disposable = getSelectedBillOfMaterialsUseCase()
            .subscribeOn(ioScheduler)
            .observeOn(mainScheduler)
            .subscribeBy(
                onError = {
                    loadingLiveData.postValue(false)
                }, onSuccess = {
                    billOfMaterials = it
                    multipleBillOfMaterials = it.failedParts.size > 1
                    loadingLiveData.postValue(false)
                    failedPartsLiveData.postValue(it.failedParts)
                    resetSelectedBillMaterialsUseCase()
                }
            )
        disposable.addTo(disposables)
    }

    /**
     * Shows no loading state, and a failure leaves every field unchanged.
     */
    fun loadSalesOrderItems() {
        val disposable = getSelectedSalesOrderItemsUseCase()
            .subscribeOn(ioScheduler)
            .observeOn(mainScheduler)
            .subscribeBy(
                onError = {

                }, onSuccess = {
                    salesOrderReplacementParts = it
                    multipleSalesOrderItems = it.replacementParts.size > 1
                    replacementPartsLiveData.postValue(it.replacementParts)
                    resetSelectedSalesOrderItemsUseCase()
                    if (rheemWarrantyApplied) {
                        // Runs only if the flag was already true when the items arrived, which
                        // needs unit information loaded first. The complete home owner then
                        // replaces both unitInformationModel.owner and owner, and the name fields
                        // are rebuilt.
                        if (hasCompleteOwnerDetails(salesOrderReplacementParts.homeOwner)) {
                            unitInformationModel.owner = salesOrderReplacementParts.homeOwner
                            owner = salesOrderReplacementParts.homeOwner
                            populateOwnerFields()
                        }
                    }
                }
            )
        disposable.addTo(disposables)
    }

    fun triggerRefresh() {
        refreshLiveData.postValue(true)
    }

    fun getUserType() = getUserTypeUseCase()

    /**
     * True when any fail part of any entry is selected. An empty list gives false.
     */
    fun hasFailedPartsSelected(): Boolean {
        return salesOrderReplacementParts.replacementParts.any { replacementPart ->
            replacementPart.failParts.any { failedPart ->
                failedPart.isSelected
            }
        }
    }

    /**
     * Flattens the available replacement parts of every failed part. It is true if any one is
     * selected, and false when there are none.
     */
    fun hasAnySelectedReplacementFlag(): Boolean {
        return billOfMaterials.failedParts.flatMap { it.availableReplacementParts }.any { it.isSelected }
    }

    /**
     * Links an error item to a failed part when the error item's id equals the part's guid.
     */
    fun matchesFailedPart(
        salesOrderFailedPart: FailedPart, rheemWarrantyErrorItem: WarrantyErrorItem
    ): Boolean {
        return rheemWarrantyErrorItem.micronItemId == salesOrderFailedPart.micronItemGuid
    }

    /**
     * Uses the same id match as matchesFailedPart, applied to a replacement part.
     */
    fun matchesReplacementPart(
        rheemReplacementPart: RheemReplacementPart,
        rheemWarrantyErrorItem: WarrantyErrorItem
    ): Boolean {
        return rheemWarrantyErrorItem.micronItemId == rheemReplacementPart.micronItemGuid
    }

    /**
     * Only month and day are compared, so the years of both dates are ignored. The warrantyYears
     * argument only has to fall in the range checked below.
     */
    fun isWithinWarrantyWindow(
        warrantyYears: Long,
        selectedDate: Calendar,
        endDate: Calendar
    ): Boolean {
        val warrantyMonth = selectedDate[Calendar.MONTH]
        val warrantyDay = selectedDate[Calendar.DAY_OF_MONTH]

        val orderMonth = endDate[Calendar.MONTH]
        val orderDay = endDate[Calendar.DAY_OF_MONTH]

        val withinReplacementWindow = 0 <= warrantyYears && warrantyYears < 768

        // In the same month there is no day check: Mar 20 with Mar 1 gives true. In the next
        // month, the end day must not be after the selected day: Mar 20 with Apr 15 gives true,
        // and Mar 20 with Apr 25 gives false.
        return withinReplacementWindow &&
                (warrantyMonth == orderMonth || // Same month
                        (// Next month
                            if (warrantyMonth == Calendar.DECEMBER) {
                                // Calendar.DECEMBER is 11, so 11 - 11 = 0 = JANUARY. This lets a
                                // December date pair with a January end date.
                                warrantyMonth - 11 == orderMonth
                            } else {
                                warrantyMonth + 1 == orderMonth
                            } && warrantyDay >= orderDay)
                        )
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing ends pending subscriptions, so their handlers no longer run after the
        // ViewModel is cleared.
        disposables.dispose()
    }

    fun unselectAllFailedParts(
        salesOrderReplacementPart: ReplacementPart
    ) {
        // Clears the flags on this one entry only. getSelectedFailedParts reads these same flags,
        // so a later submit drops this entry.
        salesOrderReplacementPart.failParts.forEach { it.isSelected = false }
    }

    fun unselectAllReplacementParts(rheemFailedPart: RheemFailedPart) {
        // Clears the flags on this failed part only, so getSelectedReplacements no longer picks it
        // up.
        rheemFailedPart.availableReplacementParts.forEach { it.isSelected = false }
    }

    fun saveIsFromRheemWarranty(isFromRheemWarranty: Boolean) {
        saveIsFromRheemWarrantyUseCase.setFlag(isFromRheemWarranty)
    }

    fun saveUnitInformation() {
        // Saves the current model, including any owner that loadSalesOrderItems substituted. It
        // needs unit information loaded.
        saveUnitInformationModelUseCase.saveUnitInformation(unitInformationModel)
    }

    /**
     * Sends the same payload as submitNewOrderVerification through the draft submitter. On
     * success, cartVisibility follows isAddToCartSuccessful.
     */
    fun submitCreateSalesOrder() {
        loadingLiveData.postValue(true)
        val disposable = getCreateSalesOrderCreateUseCase.submitDraftClaim(
            serialNumber,
            unitInformationModel, getSelectedReplacements()
        ).subscribeOn(ioScheduler)
            .observeOn(mainScheduler)
            .subscribeBy(
                onError = {
                    createOrderErrorLiveData.postValue(false)
                    loadingLiveData.postValue(false)
                }, onSuccess = {
                    createOrderResultLiveData.postValue(it)
                    cartVisibility.postValue(it.isAddToCartSuccessful)
                    loadingLiveData.postValue(false)
                }
            )
        disposable.addTo(disposables)
    }

    fun setOwnerPostcode(postcode: String) {
        // The postcode is not stored.
    }
}
