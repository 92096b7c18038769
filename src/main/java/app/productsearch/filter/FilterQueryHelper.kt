/*
 * Turns facet search results into query strings and reads such strings back from deep links.
 * buildQueryParams runs three steps in order. buildFilterTypes groups the results into
 * FilterTypeModel lists, buildSelectionMap reduces the checked options to attribute name → option
 * title → item, and toJsonList renders each attribute as a "key":value fragment. Checked state is
 * read from each item's isExpanded flag, the same flag the list adapters write when the user taps
 * an option. parseDeepLink and extractNonEfqParam split an incoming link into its efq values and
 * its other parameter.
 */
package app.productsearch.filter

import android.content.Context
import com.selveno.presentation.R
import app.productsearch.facet.FacetProductSearch
import org.koin.java.KoinJavaComponent

object FilterQueryHelper {

    @JvmStatic
    fun buildQueryParams(facetResults: FacetProductSearch?): Array<String>? {
        // Null results give null rather than an empty array. buildFilterTypes is called without
        // withFacetList here, so only the group of currently active filters feeds the query.
        return if (facetResults == null) null else {
            val filtersList = buildFilterTypes(facetResults)
            val selectionMap = buildSelectionMap(filtersList)
            toJsonList(selectionMap).toTypedArray()
        }
    }

    // Collects the values of all "efq" parameters in the query part of the link
    @JvmStatic
    fun parseDeepLink(deepLink: String): Array<String> {
        val queryList: MutableList<String> = ArrayList()
        // Only the text between the first and second "?" is read; a link with no "?" yields an
        // empty array.
        val questionIndex = deepLink.split("?").toTypedArray()
        val query = if (questionIndex.size > 1) questionIndex[1] else null
        if (query != null) {
            val equalCharKeyVal = query.split("&").toTypedArray()
            for (i in equalCharKeyVal.indices) {
                // A pair must split into exactly two parts, so an "efq" with no "=" or with a
                // second "=" in its value is skipped. Example: "p?efq=a&x=1&efq=b" gives ["a",
                // "b"]. Values are not URL-decoded.
                val keyVal = equalCharKeyVal[i].split("=").toTypedArray()
                val key = if (keyVal.size == 2) keyVal[0] else ""
                if (key == "efq") {
                    queryList.add(keyVal[1])
                }
            }
        }
        return queryList.toTypedArray()
    }


    // Escapes double quotes that are not already preceded by a backslash
    private fun escapeQuotes(token: String)
            : String = token.replace(Regex("[\"](?<!\\\\\")"), Regex.escapeReplacement("\\\""))

    /**
     * An attribute with one option gives "key":"title", or "category":"id" when the option carries
     * a category id. An attribute with several options gives "key":("t1"OR"t2"), with titles in
     * HashMap iteration order and no category ids. A null map gives an empty list.
     */
    fun toJsonList(map: HashMap<String, HashMap<String, BaseFilterItem>>?): MutableList<String> {
        val queryList: MutableList<String> = ArrayList()

        map?.entries?.forEach { entry ->
            if (entry.value.isEmpty()) {
                return@forEach
            }
            val itemMap = entry.value
            if (itemMap.size == 1) {
                val item = itemMap.values.firstOrNull()
                    ?: return@forEach

                val q: String =
                    if (entry.key == "category" && !item.categoryId.isNullOrBlank())
                        "\"${entry.key}\":\"${item.categoryId}\""
                    else
                        "\"${entry.key}\":\"${escapeQuotes(item.title)}\""

                queryList.add(q)
            } else if (entry.value.isNotEmpty() && itemMap.size > 1) {
                var queryStr = "("
                itemMap.entries.forEach {
                    // Example: titles A and B build ("A"OR"B"OR, and dropping the last two
                    // characters leaves ("A"OR"B" before ")" is added. With at least two titles
                    // the string is at least nine characters long, so the trim always happens in
                    // this branch.
                    queryStr += "\"${escapeQuotes(it.value.title)}\"OR"
                }
                queryStr =
                    if (queryStr.length > 5) queryStr.substring(0, queryStr.length - 2) else queryStr
                queryStr += ")"
                queryStr = "\"${entry.key}\":${queryStr}"
                queryList.add(queryStr)
            }
        }
        return queryList
    }

    /**
     * Active-filter entries are sorted by checked state: checked ones go into the result and
     * unchecked ones into tempSelectionMap. In facet groups, an option whose title appears in
     * tempSelectionMap under the same attribute is dropped. Unchecking an active filter therefore
     * holds even if that option is checked in its facet group.
     */
    fun buildSelectionMap(
        filtersList: ArrayList<FilterTypeModel>
    ): HashMap<String, HashMap<String, BaseFilterItem>> {
        val selectionMap = hashMapOf<String, HashMap<String, BaseFilterItem>>()
        val tempSelectionMap = hashMapOf<String, HashMap<String, BaseFilterItem>>()
        filtersList.forEach {
            if (it.isActiveFilter) {
                it.items.forEach { item ->
                    when {
                        item is ActiveFilterItem && item.isExpanded -> {
                            // Keyed by filterAttributeName and filterItemTitle; the new
                            // BaseFilterItem carries the category id so toJsonList can emit it.
                            val map = selectionMap[item.filterAttributeName] ?: hashMapOf()
                            map[item.filterItemTitle] =
                                BaseFilterItem(
                                    item.filterItemTitle,
                                    categoryId = item.filterCategoryId
                                )

                            selectionMap[item.filterAttributeName] = map
                        }
                        item is ActiveFilterItem && !item.isExpanded -> {
                            val map = tempSelectionMap[item.filterAttributeName] ?: hashMapOf()
                            map[item.filterItemTitle] =
                                BaseFilterItem(
                                    item.filterItemTitle,
                                    categoryId = item.filterCategoryId
                                )

                            tempSelectionMap[item.filterAttributeName] = map
                        }
                    }
                }
            } else if (!it.isActiveFilter) {
                it.items.forEach { item ->
                    val filterTypeKey = it.attributeName ?: return@forEach

                    val tempMap = tempSelectionMap[filterTypeKey]
                    val isDuplicated = tempMap?.containsKey(item.title) ?: false

                    if (item.isExpanded && !isDuplicated) {
                        // "category" always starts a fresh map, so only the last checked category
                        // option survives and replaces any category taken from the active group.
                        // Other attributes add to the map already there.
                        val map =
                            if (filterTypeKey == "category" || selectionMap[filterTypeKey] == null)
                                hashMapOf()
                            else
                                selectionMap[filterTypeKey] ?: hashMapOf()

                        map[item.title] = item

                        selectionMap[filterTypeKey] = map
                    }
                }
            }
        }
        return selectionMap
    }

    /**
     * With withFacetList false only the active-filter group is returned; otherwise the facet
     * groups follow it in the order of facetResults.filters.
     */
    fun buildFilterTypes(
        facetResults: FacetProductSearch,
        withFacetList:Boolean = false
    ): ArrayList<FilterTypeModel>
    {
        val context = KoinJavaComponent.get<Context>(Context::class.java)

        val filterTypesList = arrayListOf<FilterTypeModel>()
        val currentFiltersIds = hashMapOf<String, HashSet<String>>()

        if(facetResults.currentFilters!=null && facetResults.currentFilters!!.isNotEmpty()) {
            val activeFilterItemItems = facetResults.currentFilters?.mapNotNull {
                // Each currentFilters element contributes only its first map entry: the key is the
                // filter name and the value is the current choice. Entries with a blank display
                // name or value are dropped before their value is recorded.
                val entry = it.entries.firstOrNull() ?: return@mapNotNull null
                val currentFilter = entry.value
                val filterName = entry.key

                if (currentFilter.displayName.isNullOrBlank() || currentFilter.value.isNullOrBlank()) {
                    return@mapNotNull null
                }

                val activeFilterItem =
                    if (filterName == "category") {
                        val title = currentFilter.displayName!!
                        val category = currentFilter.name ?: currentFilter.value!!
                        val id = currentFilter.value!!

                        ActiveFilterItem(title, category, filterName, id)
                    } else {
                        ActiveFilterItem(currentFilter.displayName!!, currentFilter.value!!, filterName)
                    }

                // Records active values per filter name; facet options whose name is in this set
                // are later marked isSelected.
                val value = currentFiltersIds[filterName] ?: hashSetOf<String>()

                value.add(currentFilter.value!!)
                currentFiltersIds[filterName] = value

                activeFilterItem
            }?.toMutableList()

            // The active group is added first, and only when at least one entry survived. It
            // always uses checkboxes and the isActiveFilter flag.
            val activeFilterType = activeFilterItemItems?.run {
                if (isNotEmpty()) {
                    FilterTypeModel(
                        context.getString(R.string.product_filters_active_filters_title),
                        FilterSelectionType.CHECKBOX,
                        this,
                        isActiveFilter = true
                    )
                } else {
                    null
                }
            }

            if (activeFilterType != null) {
                filterTypesList.add(activeFilterType)
            }
        }

        if (!withFacetList) {
            return filterTypesList
        }

        facetResults.filters?.forEach { facetFilter ->
            val filterItems = arrayListOf<BaseFilterItem>()
            facetFilter.values?.forEach { item ->
                val isSelected = currentFiltersIds[facetFilter.attributeName]?.contains(item.name) ?: false

                val filterItem: BaseFilterItem? =
                    if (item.name != null && item.count != null) {
                        BaseFilterItem(item.name!!, item.count!!, item.catId, isSelected = isSelected)
                    } else null

                filterItem?.run(filterItems::add)
            }

            val filterTypeItem =
                if (facetFilter.displayName == null || filterItems.isEmpty())
                    null
                else {
                    // Any attribute whose name contains "category" gets single-choice radio
                    // buttons; all others get checkboxes.
                    val selectionType = if (facetFilter.attributeName?.contains("category") == true) FilterSelectionType.RADIOBUTTON else FilterSelectionType.CHECKBOX
                    FilterTypeModel(facetFilter.displayName!!,
                        selectionType,
                        filterItems,
                        facetFilter.attributeName)
                }

            filterTypeItem?.run(filterTypesList::add)
        }

        return filterTypesList
    }

    // Returns the first "&"-separated part that is not an "efq" parameter
    fun extractNonEfqParam(deepLink: String?): String? {
        // The whole string is split on "&" without removing any part before "?". Example:
        // "q=shoes&efq=x" returns "q=shoes", and "efq=a&efq=b" returns null. Any part starting
        // with "efq", such as "efqx=1", counts as an efq parameter.
        if (deepLink == null) {
            return null
        }
        val query: String = deepLink
        val equalCharKeyVal = query.split("&").toTypedArray()
        for (i in equalCharKeyVal.indices) {
            val keyVal = equalCharKeyVal[i]
            if (!keyVal.startsWith("efq")) {
                return keyVal
            }
        }
        return null
    }
}
