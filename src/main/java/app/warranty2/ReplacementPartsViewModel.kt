/*
 * Holds the screen state for picking replacement parts on a warranty claim. A sales order search
 * either picks its single result or opens a picker. The chosen item gets the saved unit serial,
 * then its eligible parts are loaded into salesOrderReplacementParts, and the outcome is reported
 * through the subjects and LiveData. In a separate path, the bill of materials is flattened,
 * deduplicated and grouped under category headers into filteredItems, which the Filter narrows
 * into displayedItems and searchResults. Every Rx subscription goes into one CompositeDisposable,
 * which is disposed in onCleared.
 */
package app.warranty2

import android.content.Context
import android.content.res.Resources
import android.widget.Filter
import android.widget.Filterable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.claims.BillOfMaterials
import app.claims.FilterFieldDescriptorData
import app.claims.OrderItem
import app.claims.RheemFailedPart
import app.claims.RheemReplacementPart
import app.claims.ReplacementPart
import app.claims.ReplacementPartsOrder
import app.claims.SearchOrderCriteria
import app.claims.WarrantyUnitInformation
import app.listing.ReplacementListItem as RheemReplacementPartListItem
import app.listing.ReplacementListItem.ReplacementHeaderItem
import app.listing.ReplacementListItem.ReplacementPartItem
import app.warranty.usecase.ClaimListProvider
import app.warranty.usecase.EligiblePartsUseCase
import app.warranty.usecase.GetBillOfMaterialsRemoteUseCase
import app.warranty.usecase.SalesOrderLookupUseCase
import app.warranty.usecase.SalesOrderReplacementPartsLoader
import app.warranty.usecase.SalesOrderReplacementPartsSaver
import app.warranty.usecase.SalesOrderSearcher
import app.warranty.usecase.SelectedPartsClearUseCase
import app.warranty.usecase.UnitInformationModelUseCase
import app.warranty.usecase.UnitInformationSaver
import com.selveno.presentation.R
import com.selveno.domain.models.search.warrantyEntitlement.success.Owner
import app.rx.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.Locale

/**
 * Uses one use case per remote or stored operation, and uses context only to look up strings.
 * Implements Filterable so a search adapter can ask it for a Filter over the grouped parts list.
 */
class ReplacementPartsViewModel(
    private val context: Context,
    private val getSearchOrderCriteriaUseCase: ClaimListProvider,
    private val getSalesOrderUseCase: SalesOrderSearcher,
    private val getEligiblePartsUseCase: EligiblePartsUseCase,
    private val getUnitInformationModelUseCase: UnitInformationModelUseCase,
    private val saveSelectedSalesOrderItemsUseCase: SalesOrderReplacementPartsSaver,
    private val getEligiblePartsFromSalesOrderNumberSearchUseCase: SalesOrderLookupUseCase,
    private val getClaimReplacementPartUseCase: SalesOrderReplacementPartsLoader,
    private val resetSelectedSalesOrderItemsUseCase: SelectedPartsClearUseCase,
    private val saveUnitInformationModelUseCase: UnitInformationSaver,
    private val getBillOfMaterialsRemoteUseCase: GetBillOfMaterialsRemoteUseCase
) : ViewModel(), Filterable {

    var searchQuery = ""
    var isSearchActive: Boolean = false
    var selectedPosition = 0

    /**
     * The full grouped list built from the bill of materials. Every filter pass starts from it, so
     * it is the unfiltered source. It is null until the first successful load, and the filter then
     * treats it as empty.
     */
    var filteredItems: List<RheemReplacementPartListItem>? = null
        private set
    /**
     * The result of the last filter pass: either the full list, a regrouped subset, or a single
     * message header.
     */
    var displayedItems: List<RheemReplacementPartListItem>? = null
        private set
    /**
     * Set only in getEligiblePartSuccess. Calling hasAnyPartSelected or saveReplacementParts
     * before any eligible-parts load succeeds reads it uninitialised and throws.
     */
    private lateinit var _salesOrderReplacementParts: ReplacementPartsOrder
    val salesOrderReplacementParts: ReplacementPartsOrder
        get() = _salesOrderReplacementParts
    /**
     * Updated only when a search returns more than one item, for the picker to list. A single
     * result is selected directly and leaves this list unchanged.
     */
    var salesOrderItems = listOf<OrderItem>()
        private set
    /**
     * Caches the last loaded bill of materials so loadBillOfMaterials can skip the remote call
     * once failed parts are present.
     */
    private var billOfMaterials: BillOfMaterials? = null
    /**
     * Kept in the order parts were added. Adding does not check for duplicates, so the same part
     * can appear twice.
     */
    private val selectedReplacementParts = mutableListOf<ReplacementPart>()
    val searchOrderCriteriaLiveData = MutableLiveData<List<FilterFieldDescriptorData>?>()
    val showSalesOrderPicker = MutableLiveData<Boolean>()
    /**
     * Carries the text to show when no parts can be offered: messages from the result, a not-found
     * string or a generic error string.
     */
    val onNoEligibleParts: PublishSubject<String> = PublishSubject.create<String>()
    val loadErrorSubject: PublishSubject<Boolean> = PublishSubject.create<Boolean>()
    val emptySubject: PublishSubject<Boolean> = PublishSubject.create<Boolean>()
    val loadingSubject: PublishSubject<Boolean> = PublishSubject.create<Boolean>()
    val successSubject = PublishSubject.create<WarrantyUnitInformation>()
    val errorSubject = PublishSubject.create<Throwable>()
    val noPartsAvailable: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    private val errorLiveData = MutableLiveData<Throwable?>()
    val toolBarTitle = MutableLiveData<String>()
    val searchResults = MutableLiveData<List<RheemReplacementPartListItem>?>()
    val partsSelected = MutableLiveData<Boolean>()
    val failureState = MutableLiveData<Throwable>()
    val loadingLiveData = MutableLiveData<Boolean>()
    private val disposables = CompositeDisposable()

    /**
     * Loads eligible parts straight from a sales order number, and on success takes the same path
     * as the item-based lookup.
     */
    fun searchEligiblePartsBySalesOrder(salesOrderNumber: String) {
        getEligiblePartsFromSalesOrderNumberSearchUseCase.loadSalesOrder(salesOrderNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    getEligiblePartSuccess(it)
                },
                        {
                            // The error's own message is shown only when its cause is a
                            // Resources.NotFoundException. Every other failure shows the generic
                            // not-found text.
                            if (it.cause is Resources.NotFoundException && it.message.toString().isNotEmpty()) {
                                onNoEligibleParts.onNext((it.message.toString()))
                            } else {
                                onNoEligibleParts.onNext(context.getString(R.string.warranty_no_parts_found))
                            }
                        })
                .addTo(disposables)
    }

    /**
     * Does nothing once a cached bill has failed parts, so later calls emit nothing and
     * searchResults keeps its last value.
     */
    fun loadBillOfMaterials() {
        if (billOfMaterials?.failedParts.isNullOrEmpty()) {
            loadingLiveData.postValue(true)
            // The map step runs on the io scheduler. This means billOfMaterials and filteredItems
            // are written off the main thread, before the result reaches onSuccess.
            val state = getBillOfMaterialsRemoteUseCase(showOnlyEcomProducts = false)
                    .map {
                        this.billOfMaterials = it
                        mapReplacementPartsToListItemsForSearchOrderScreen(it.failedParts)
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            // On this path loadingSubject carries true on success and false on error, and
            // loadingLiveData is cleared in both cases.
            state
                    .subscribeBy(
                            onError = {
                                loadingLiveData.postValue(false)
                                loadingSubject.onNext(false)
                            },
                            onSuccess = { replacementListItems ->
                                loadingLiveData.postValue(false)
                                searchResults.postValue(replacementListItems)
                                loadingSubject.onNext(true)
                            }
                    ).addTo(disposables)
        }
    }

    fun searchSalesOrderItems(searchOrderCriteria: SearchOrderCriteria) {
        disposables.add(getSalesOrderUseCase.searchSalesOrders(searchOrderCriteria)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ handleSalesOrderItems(it) }, { handleLoadError(it) }))
    }

    /**
     * The throwable is dropped. Observers only learn that the search failed.
     */
    private fun handleLoadError(throwable: Throwable) {
        loadErrorSubject.onNext(true)
    }

    /**
     * Handles three cases. No items raises emptySubject. Exactly one item goes straight to unit
     * lookup without the picker. Two or more items are stored and the picker is shown. For
     * example, three matches show the picker.
     */
    private fun handleSalesOrderItems(items: List<OrderItem>) {
        when {
            items.isEmpty() -> emptySubject.onNext(true)
            items.size == 1 -> selectSalesOrderItem(items.first())
            else -> {
                salesOrderItems = items
                // Setting value directly needs the main thread, which observeOn(mainThread) in
                // searchSalesOrderItems provides.
                showSalesOrderPicker.value = true
            }
        }
    }

    private fun setSearchOrderCriteria(orderCriteria: List<FilterFieldDescriptorData>) {
        searchOrderCriteriaLiveData.value = orderCriteria
    }

    private fun setError(throwable: Throwable) {
        errorLiveData.value = throwable
        // Sent where the search and order screens show it, stopping their spinner.
        onNoEligibleParts.onNext(context.getString(R.string.warranty_generic_error))
    }

    /**
     * Loads the fields offered on the search form. A failure goes through setError, which also
     * emits the generic error text.
     */
    fun loadSearchOrderCriteria() {
        disposables.add(
                getSearchOrderCriteriaUseCase()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { setSearchOrderCriteria(it) },
                                { setError(it) }
                        )
        )
    }

    /**
     * Public variant that reports the unit information itself through successSubject or
     * errorSubject, and does not start an eligibility check.
     */
    fun fetchUnitInformation() {
        getUnitInformationModelUseCase()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { errorSubject.onNext(it) },
                        onSuccess = { successSubject.onNext(it) }
                )
                .addTo(disposables)
    }

    /**
     * The unit serial is taken from the saved unit information and written onto the order item
     * before eligibility is checked. If that load fails, the error is shown as setError does.
     */
    private fun fetchUnitInformationFor(orderItem: OrderItem) {
        getUnitInformationModelUseCase()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { setError(it) },
                        onSuccess = {
                            orderItem.unitSerial = it.serialNumber
                            fetchEligibleParts(orderItem = orderItem)
                        }
                )
                .addTo(disposables)
    }

    private fun fetchEligibleParts(orderItem: OrderItem) {
        disposables.add(
                getEligiblePartsUseCase.getEligibleParts(orderItem)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { getEligiblePartSuccess(it) },
                                { setError(it) }
                        )
        )
    }

    /**
     * Stores the order even when it has no parts, so later reads of salesOrderReplacementParts see
     * the latest result.
     */
    private fun getEligiblePartSuccess(replacementParts: ReplacementPartsOrder) {
        _salesOrderReplacementParts = replacementParts
        when {
            // With no parts, each error message is emitted separately, so two errors produce two
            // onNoEligibleParts events. With no parts and no errors, the not-found string is
            // emitted.
            replacementParts.hasReplacementParts.not() && replacementParts.errors.isNotEmpty() -> {
                replacementParts.errors.forEach { onNoEligibleParts.onNext(it.message) }
            }
            // The remaining branch sets noPartsAvailable to true, which here signals that parts do
            // exist.
            replacementParts.hasReplacementParts.not() -> onNoEligibleParts.onNext(context.getString(R.string.warranty_no_parts_found))
            else -> noPartsAvailable.value = true
        }
    }

    fun hasAnyPartSelected(): Boolean {
        // Checks isAvailableForClaim on the loaded order, not the selection list. Use
        // hasSelectedParts to ask whether the user picked anything.
        return salesOrderReplacementParts.replacementParts.any { replacementPart -> replacementPart.isAvailableForClaim }
    }

    fun hasSelectedParts(): Boolean {
        return selectedReplacementParts.isNotEmpty()
    }

    override fun onCleared() {
        super.onCleared()
        // After disposal, subscriptions added to the same CompositeDisposable are disposed at
        // once, so this ViewModel cannot start new loads.
        disposables.dispose()
    }

    fun clearSelectedParts() {
        selectedReplacementParts.clear()
    }

    fun removeSelectedPart(salesOrderReplacementPart: ReplacementPart) {
        // Removes only the first part that compares equal, leaving any duplicate behind.
        selectedReplacementParts.remove(salesOrderReplacementPart)
    }


    /**
     * With a non-empty first name, returns the first and last names joined by one space and
     * followed by two trailing spaces: first "A" and last "B" give "A B  ". Otherwise it returns
     * the last name alone.
     */
    fun getHomeownerName(homeowner: Owner): String {
        return if (homeowner.firstName.isNotEmpty()) {
            "${homeowner.firstName} ${homeowner.lastName}  "
        } else {
            homeowner.lastName
        }
    }

    fun saveReplacementParts() {
        // Keeps every other field of the loaded order and replaces its parts with the current
        // selection.
        val updated = salesOrderReplacementParts.copy(
                replacementParts = selectedReplacementParts)
        saveSelectedSalesOrderItemsUseCase.saveReplacementParts(updated)
    }

    fun addSelectedPart(salesOrderReplacementPart: ReplacementPart) {
        selectedReplacementParts.add(salesOrderReplacementPart)
    }

    /**
     * Entry point from the picker or the single-result case. It starts the unit-serial lookup,
     * which in turn starts the eligibility check.
     */
    fun selectSalesOrderItem(salesOrderItem: OrderItem) {
        fetchUnitInformationFor(salesOrderItem)
    }

    fun updateToolBarTitle(toolBarTitle: String) {
        this.toolBarTitle.value = toolBarTitle
    }

    fun submitClaimReplacementPart(
        failedPartModelNumber: String,
        branchId: String,
        customerAccountNumber: String,
        salesOrderNumber: String,
        serialNumber: String,
        itemGuid: String,
        brokenPartSerialNumber: String?,
        claimSummaryPoNumber: String,
        homeownerLastName: String,
    ) {
        // Only the sales order number, serial, branch and customer account are filled. The other
        // positional fields are empty strings.
        val orderItem = OrderItem("",
                salesOrderNumber,
                "",
                "",
                serialNumber,
                branchId, customerAccountNumber)

        disposables.add(
                getClaimReplacementPartUseCase.loadReplacementParts(
                        failedPartModelNumber = failedPartModelNumber,
                        orderItem = orderItem,
                        id = itemGuid,
                        unitSerial = serialNumber,
                        brokenPartSerialNumber = brokenPartSerialNumber,
                        claimSummaryPoNumber = claimSummaryPoNumber,
                        homeownerLastName = homeownerLastName
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // Stored selections are reset before the new order is saved, so the
                            // saved order is not wiped. partsSelected is raised only after both
                            // steps.
                            resetSelectedSalesOrderItemsUseCase()
                            saveSelectedSalesOrderItemsUseCase.saveReplacementParts(it)
                            partsSelected.value = true
                        }, { failureState.postValue(it) }))
    }

    /**
     * A case-insensitive substring match on description, pmfItem and sanitizedTaxonomy, using the
     * default locale. It stops at the first field that matches. For example, the query "valve"
     * matches the description "Gas Valve".
     */
    private fun matchesQuery(replacementPart: RheemReplacementPart, query: String): Boolean =
            when {
                replacementPart.description.lowercase(Locale.getDefault())
                    .contains(query.lowercase(Locale.getDefault())) -> true
                replacementPart.pmfItem.lowercase(Locale.getDefault())
                    .contains(query.lowercase(Locale.getDefault())) -> true
                replacementPart.sanitizedTaxonomy.lowercase(Locale.getDefault())
                    .contains(query.lowercase(Locale.getDefault())) -> true
                else -> false
            }


    /**
     * Flattens all replacement parts from every failed part, keeps the first part seen for each
     * pmfItem, and groups the survivors by sanitizedTaxonomy in first-seen order. For example,
     * parts A(t1), B(t2), C(t1) and A again give [header t1, A, C, header t2, B]. It also stores
     * the result in filteredItems as a side effect.
     */
    private fun mapReplacementPartsToListItemsForSearchOrderScreen(parts: List<RheemFailedPart>): List<RheemReplacementPartListItem> {
        val allParts = mutableListOf<RheemReplacementPart>()

        val uniqueParts = mutableListOf<RheemReplacementPart>()
        // map is used only to run add for each part; the nested lists it builds are not used.
        parts.map { it.availableReplacementParts.map { allParts.add(it) } }

        /*remove duplicates and keep unique items */
        val seen: MutableSet<String> = HashSet()
        uniqueParts.addAll(allParts.filter { seen.add(it.pmfItem) })

        val partsByTaxonomy = mutableMapOf<String, MutableList<RheemReplacementPart>>()
        uniqueParts.forEach { item ->
            val taxonomy = item.sanitizedTaxonomy
            partsByTaxonomy.getOrPut(taxonomy) { mutableListOf() }.add(item)
        }
        partsByTaxonomy.toMap()

        val listItems = mutableListOf<RheemReplacementPartListItem>()
        partsByTaxonomy.entries.forEach { entry ->
            listItems += ReplacementHeaderItem(entry.key)
            listItems += entry.value.map { part -> ReplacementPartItem(part) }
        }

        filteredItems = listItems.toList()
        return listItems
    }

    /**
     * Casts every item to ReplacementPartItem, so the input must hold no headers. The filter only
     * passes matched part items here. Categories keep the order in which they first appear.
     */
    private fun groupByCategory(items: List<RheemReplacementPartListItem>): List<RheemReplacementPartListItem> {
        val partsByTaxonomy = mutableMapOf<String, MutableList<RheemReplacementPartListItem>>()
        items.forEach { item ->
            val taxonomy =
                    (item as ReplacementPartItem).replacementPart.sanitizedTaxonomy
            partsByTaxonomy.getOrPut(taxonomy) { mutableListOf() }.add(item)
        }

        val listItems = mutableListOf<RheemReplacementPartListItem>()
        partsByTaxonomy.entries.forEach { entry ->
            listItems += ReplacementHeaderItem(entry.key)
            listItems += entry.value.map { item -> item }
        }
        return listItems
    }


    /**
     * Returns a new Filter on each call. All instances read and write the same filteredItems and
     * displayedItems.
     */
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val query = charSequence.toString()

                // A blank query leaves the full grouped list as the result, with its original
                // headers.
                var results: List<RheemReplacementPartListItem> = filteredItems.orEmpty()
                if (query.isNotBlank()) {
                    val items = mutableListOf<RheemReplacementPartListItem>()
                    // Headers are skipped during matching and rebuilt by groupByCategory, so
                    // categories with no matching parts lose their header.
                    for (displayItem in results) {
                        when (displayItem) {
                            is ReplacementHeaderItem -> {
                                // headers are rebuilt after filtering
                            }
                            is ReplacementPartItem -> {
                                val replacementPart = displayItem.replacementPart
                                if (matchesQuery(replacementPart = replacementPart, query = query)) {
                                    items.add(displayItem)
                                }
                            }
                        }
                    }

                    // When nothing matches, the result is a single header holding the empty-query
                    // message, so a non-blank query never yields an empty list.
                    if (items.isEmpty()) {
                        items.add(ReplacementHeaderItem(context.getString(R.string.warranty_empty_query_message)))
                        results = items
                    } else {
                        results = groupByCategory(items)
                    }


                }
                displayedItems = results
                val filterResults = FilterResults()
                filterResults.values = displayedItems
                return filterResults
            }

            /**
             * Casts the values back to the list type that performFiltering stored, then publishes
             * it through searchResults.
             */
            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                @Suppress("UNCHECKED_CAST") val filteredUsers =
                        filterResults.values as List<RheemReplacementPartListItem>
                when {
                    charSequence.toString().isNotEmpty() -> {
                        displayedItems = filteredUsers
                        searchResults.postValue(displayedItems)
                    }
                    else -> {
                        displayedItems = filteredUsers
                        searchResults.postValue(displayedItems)
                    }
                }
            }
        }
    }

}
