/*
 * Contract for product searches built from a string option map, answered with a response envelope.
 */
package app.data

import app.productsearch.facet.FacetProductSearch
import app.warranty3.ResponseEnvelope
import io.reactivex.rxjava3.core.Single as Rx3Single
import io.reactivex.Single

interface SearchRepository {
    fun searchProducts(options: Map<String, String>): Rx3Single<ResponseEnvelope>

    fun getSearchParams(): FacetProductSearch

    /**
     * Takes the same option map as searchProducts but returns the RxJava 2 Single type.
     */
    fun searchProductsRaw(searchParam: Map<String, String>): Single<ResponseEnvelope>
}
