package app.data

import app.productsearch.facet.FacetProductSearch
import app.warranty3.ResponseEnvelope
import io.reactivex.rxjava3.core.x_2
import oj.q_2

interface SearchRepository {
    /**
     * Options are passed as string key-value pairs of search parameters.
     */
    fun searchProducts(options: Map<String, String>): x_2<ResponseEnvelope>

    fun getSearchParams(): FacetProductSearch

    /**
     * Same kind of request but returns a different stream type.
     */
    fun searchProductsRaw(searchParam: Map<String, String>): q_2<ResponseEnvelope>
}
