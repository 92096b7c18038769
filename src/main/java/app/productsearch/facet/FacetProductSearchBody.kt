/*
 * Top-level response body that pairs the facet search data with its included info, and either
 * stays null when its JSON key is absent.
 */
package app.productsearch.facet

import com.google.gson.annotations.SerializedName
import com.selveno.domain.models.productSearch.productSearchSuccess.SuccessResultsProductSearch

data class FacetProductSearchBody (
    @SerializedName("data")
    val data: FacetProductSearch? = null,

    @SerializedName("included")
    val included: SuccessResultsProductSearch.IncludedInfo? = null
) {

    /**
     * Labels the included field as includedProducts in the output.
     */
    override fun toString(): String {
        return "FacetProductSearchBody(data=$data, includedProducts=$included)"
    }
}
