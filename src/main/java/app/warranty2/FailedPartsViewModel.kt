/*
 * Fetches unit information on creation, then on request fetches a bill of materials once, caches
 * it and turns its failed parts into placeholder, taxonomy-header and part rows kept in allItems.
 * The Filter narrows allItems by text into visibleItems, and both paths publish through
 * itemsLiveData. hasSelectedParts and saveSelectedParts read selections from the same cached bill.
 * Every subscription joins one CompositeDisposable, which is disposed in onCleared.
 */
package app.warranty2

import android.content.Context
import android.widget.Filter
import android.widget.Filterable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.claims.BillOfMaterials
import app.claims.RheemFailedPart
import app.claims.WarrantyUnitInformation
import app.listing.ListItem
import app.warranty.usecase.BillOfMaterialsSaver
import app.warranty.usecase.GetBillOfMaterialsRemoteUseCase
import app.warranty.usecase.UnitInformationModelUseCase
import com.selveno.domain.models.search.warrantyEntitlement.success.Owner
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import app.rx.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.util.Locale
import resources.StringRes

class FailedPartsViewModel(
    private val context: Context,
    private val getBillOfMaterialsRemoteUseCase: GetBillOfMaterialsRemoteUseCase,
    private val saveSelectedBillOfMaterialsUseCase: BillOfMaterialsSaver,
    private val getUnitInformationModelUseCase: UnitInformationModelUseCase,
    private val ioScheduler: Scheduler,
    private val mainScheduler: Scheduler,
) : ViewModel(), Filterable {

	/**
	 * Set only when loadUnitInformation succeeds; reading these lateinit fields earlier throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var serialNumber: String
	lateinit var modelNumber: String
	private var unitInformation: WarrantyUnitInformation? = null
	private var billOfMaterials: BillOfMaterials? = null
	lateinit var owner: Owner
	lateinit var ownerName: String

	val loadingLiveData = MutableLiveData<Boolean>()
	val emptyLiveData = MutableLiveData<Boolean>()
	val itemsLiveData = MutableLiveData<List<ListItem>?>()
	val unitInfoLiveData = MutableLiveData<WarrantyUnitInformation>()

	var visibleItems: List<ListItem>? = null
		private set
	var allItems: List<ListItem>? = null
		private set
	private val placeholderItem = ListItem.PlaceholderListItem

	private val disposables = CompositeDisposable()

	init {
		loadUnitInformation()
	}

	/**
	 * Toggles loadingLiveData around the fetch; on error the lateinit fields stay unset.
	 */
	fun loadUnitInformation() {
		loadingLiveData.postValue(true)
		getUnitInformationModelUseCase()
			.subscribeOn(ioScheduler)
			.observeOn(mainScheduler)
			.subscribeBy(
				onError = {
					loadingLiveData.postValue(false)
				},
				onSuccess = { unitInformation ->
					loadingLiveData.postValue(false)
					this@FailedPartsViewModel.unitInformation = unitInformation
					serialNumber = unitInformation.serialNumber
					modelNumber = unitInformation.modelNumber
					owner = unitInformation.owner
					ownerName = owner.firstName.plus(" ").plus(owner.lastName)
					unitInfoLiveData.postValue(unitInformation)
				},
			)
			.addTo(disposables)
	}

	fun loadFailedParts() {
		// Skips fetching when a non-empty part list is cached; an empty or missing list fetches
		// again.
		val isAlreadyLoaded = billOfMaterials?.failedParts.isNullOrEmpty().not()
		if (isAlreadyLoaded) return

		loadingLiveData.postValue(true)

		getBillOfMaterialsRemoteUseCase()
			.map { bill ->
				billOfMaterials = bill
				groupFailedParts(bill.failedParts)
			}
			.subscribeOn(ioScheduler)
			.observeOn(mainScheduler)
			.subscribeBy(
				onSuccess = { failedParts ->
					loadingLiveData.postValue(false)
					itemsLiveData.postValue(failedParts)
				},
				onError = {
					loadingLiveData.postValue(false)
					emptyLiveData.postValue(false)
				},
			)
			.addTo(disposables)
	}

	/**
	 * Puts the placeholder first, then for each taxonomy in sorted order a header and its parts in
	 * input order; e.g. taxonomies Valve, Burner, Valve give placeholder, Burner header, part 2,
	 * Valve header, part 1, part 3.
	 */
	private fun groupFailedParts(items: List<RheemFailedPart>): List<ListItem> {
		val itemsOfModel = mutableListOf<ListItem>(placeholderItem)
		val grouped = items.groupBy { it.sanitizedTaxonomy }.toSortedMap().map { (taxonomy, parts) ->
			itemsOfModel.add(ListItem.HeaderListItem(taxonomy))
			parts.map { part ->
				itemsOfModel.add(ListItem.FailedPartListItem(part))
			}
		}

		allItems = itemsOfModel.toList()
		return itemsOfModel
	}


	fun saveSelectedParts() {
		val bill = billOfMaterials ?: return
		// Only parts flagged isSelected are saved, with the bill's QA codes unchanged.
		val selectedFailedParts = bill.failedParts.filter(RheemFailedPart::isSelected)
		val selectedBillOfMaterials = BillOfMaterials(
			failedParts = selectedFailedParts,
			genericQaCodes = bill.genericQaCodes,
		)
		saveSelectedBillOfMaterialsUseCase.saveBillOfMaterials(selectedBillOfMaterials)
	}

	override fun getFilter() = object : Filter() {
		// A blank query returns allItems; otherwise part rows whose item number or taxonomy
		// contains the query, ignoring case, are regrouped under headers behind a placeholder,
		// e.g. "valve" on the list above gives placeholder, Valve header, part 1, part 3.
		override fun performFiltering(charSequence: CharSequence): FilterResults {
			val query = charSequence.toString()
			var currentItems: List<ListItem> = allItems.orEmpty()
			if (!query.isBlank()) {
				currentItems = currentItems.filter { item ->
					item is ListItem.FailedPartListItem && item.failedPart.matchesText(query)
				}
				// No match shows a placeholder and a header carrying the empty-query message.
				if (currentItems.isEmpty()) {
					val res = listOf(
						listOf(
							ListItem.PlaceholderListItem,
							ListItem.HeaderListItem(context.getString(StringRes.warrantyEmptyQueryMessage)),

							),
					).flatten()
					currentItems = res
				} else {
					val parts = groupItems(currentItems)
					parts.add(0, ListItem.PlaceholderListItem)
					currentItems = parts

				}
			}
			visibleItems = currentItems
			return FilterResults().also {
				it.values = visibleItems
			}
		}

		// Both branches store and post the list, so empty and non-empty queries update the view
		// alike.
		override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
			val items = filterResults.values as List<ListItem>
			if (charSequence.toString().isNotEmpty()) {
				visibleItems = items
				itemsLiveData.postValue(visibleItems)
			} else {
				visibleItems = items
				itemsLiveData.postValue(visibleItems)
			}
		}
	}

	private fun RheemFailedPart.matchesText(text: String) =
		componentItemNumber.lowercase(Locale.getDefault())
			.contains(
				text.lowercase(Locale.getDefault()),
			) || sanitizedTaxonomy.lowercase(Locale.getDefault())
			.contains(text.lowercase(Locale.getDefault()))


	/**
	 * True at the first selected cached part; false when no bill is cached or its list is empty.
	 */
	fun hasSelectedParts(): Boolean {
		var hasSelectedParts = false
		val failedParts = billOfMaterials?.failedParts

		if (failedParts.isNullOrEmpty().not()) {
			for (part in failedParts ?: emptyList()) {
				if (part.isSelected) {
					hasSelectedParts = true
					break
				}
			}
		}
		return hasSelectedParts
	}

	/**
	 * Keeps first-appearance order, which stays sorted because the input comes from allItems; the
	 * cast holds because the filter passes only FailedPartListItem entries.
	 */
	private fun groupItems(items: List<ListItem>): MutableList<ListItem> {
		val itemsOfModel = mutableListOf<ListItem>()
		items.groupBy { item ->
			val failedPart = (item as ListItem.FailedPartListItem).failedPart
			failedPart.sanitizedTaxonomy
		}.map { (taxonomy, parts) ->
			itemsOfModel.add(ListItem.HeaderListItem(taxonomy))
			parts.map { part ->
				itemsOfModel.add(part)
			}
		}
		return itemsOfModel
	}

	override fun onCleared() {
		super.onCleared()
		// Stops delivery from every subscription added via addTo.
		disposables.dispose()
	}
}
