/*
 * Gson model of a faceted product search response, holding the auto-corrected query, the filters
 * already applied, the filters on offer, the matching products and the hit count.
 */
package app.productsearch.facet

import com.google.gson.annotations.SerializedName
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch
import java.util.LinkedList

data class FacetProductSearch (
    @SerializedName("auto_correct_query")
    val autoCorrectQuery: String? = null,

    @SerializedName("current_filters")
    val currentFilters : List<MutableMap<String, FilterAttribute>>? = null,

    @SerializedName("filters")
    val filters : List<ProductSearchFilter>? = null,

    @SerializedName("products")
    val products: LinkedList<DataProductSearch>? = null,

    @SerializedName("num_found")
    val numFound: Int? = null,
){
    /**
     * True only when the list is non-null and has at least one map, even if that map is empty.
     */
    fun hasCurrentFilters(): Boolean{
        return !currentFilters.isNullOrEmpty()
    }

    /**
     * True only when the list is non-null and has at least one filter.
     */
    fun hasFilters(): Boolean{
        return !filters.isNullOrEmpty()
    }
}
