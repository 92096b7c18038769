/*
 * Turns the stored product search facets into filter type models for the filter screen. When the
 * user applies or clears filters, it runs a new search through SearchController. loadStoredFilters
 * fills the filters field from AppPreferences, and applySelectedFilters later builds the selection
 * from that same field, so it sees nothing until a load has succeeded. Results and failures reach
 * the screen only through the three LiveData fields.
 */
package com.selveno.presentation.productSearch

import app.services.SearchController
import android.content.Context
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import logging.Logger
import app.productsearch.facet.FacetProductSearch
import app.productsearch.filter.BaseFilterItem
import app.productsearch.filter.FilterTypeModel
import app.productsearch.filter.FilterQueryHelper
import app.util.AppPreferences
import app.domain.ProductSearchType

class ProductFiltersViewModel(private val context: Context,
                              private val searchRepository: SearchController,
                              private val localDataStorage: AppPreferences,
                              private val logger: Logger
) : ViewModel(), LifecycleObserver {

    /**
     * Replaced on each successful load. The same list object is also published through
     * filtersLiveData.
     */
    private var filters: ArrayList<FilterTypeModel> = ArrayList();

    val filtersLiveData = MutableLiveData<List<FilterTypeModel>>()
    val errorLiveData = MutableLiveData<Throwable>()
    val filterAppliedLiveData = MutableLiveData<Boolean>()

    /**
     * Gives an empty string when no query has been stored.
     */
    private fun getCacheKey(): String {
        return localDataStorage.getProductSearchFilterQuery(context) ?: "";
    }

    /**
     * The stored query string passes through FilterQueryHelper.extractNonEfqParam before it is used as the
     * search term.
     */
    private fun getSearchKey(): String {
        val query = getCacheKey()
        // A query with no such part gives an empty search term.
        return FilterQueryHelper.extractNonEfqParam(query) ?: ""
    }

    private fun applyFilters(selectedFilters: HashMap<String, HashMap<String,  BaseFilterItem>>?) {
        val queryFilter: List<String> = FilterQueryHelper.toJsonList(selectedFilters);
        search(getSearchKey(), queryFilter);
    }

    private fun search(query: String, filterQuery: List<String>) {
        // filterAppliedLiveData is set to true as soon as this call returns, whatever the search
        // later produces.
        searchRepository.searchProductResultsOrFilter(query, 75, ProductSearchType.TYPEAHEAD, true, filterQuery.toTypedArray());
        filterAppliedLiveData.setValue(true)
    }

    fun applySelectedFilters() {
        val selectedFilters = FilterQueryHelper.buildSelectionMap(filters)
        // An empty selection becomes null, which takes the same path as clearFilters.
        applyFilters(if (selectedFilters.isEmpty()) null else selectedFilters);
    }

    fun clearFilters() {
        applyFilters(null);
    }

    fun loadStoredFilters() {
        val facetResults: FacetProductSearch? = localDataStorage.getProductSearchFilter(context);
        // With no stored facets, an error is sent and the activity closes without showing a list.
        if (facetResults == null) {
            logger.log(Logger.ERROR, TAG, "No stored filters available to display. FacetResults are null", true);
            errorLiveData.setValue(Throwable("No stored filters available to display. FacetResults are null"));
        } else {
            filters.clear()
            filters = FilterQueryHelper.buildFilterTypes(facetResults, true)
            // Facets that produce no filter types are also treated as an error.
            if (filters.isEmpty()) {
                logger.log(Logger.ERROR, TAG, "No filters available to display. List is empty", true);
                errorLiveData.setValue(Throwable("No filters available to display. List is empty"));
            } else {
                filtersLiveData.setValue(filters)
            }
        }
    }

    companion object {
        private val TAG = ProductFiltersViewModel::class.java.simpleName
    }
}
