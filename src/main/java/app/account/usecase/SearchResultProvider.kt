/*
 * Declares a search-parameter source whose reactive form emits the parameters and whose direct
 * form may return null.
 */
package app.account.usecase

import app.productsearch.facet.FacetProductSearch
import io.reactivex.rxjava3.core.Single

interface SearchResultProvider{
    operator fun invoke(): Single<FacetProductSearch>
    fun value(): FacetProductSearch?
}
