/*
 * Exposes the stored product-search parameters from SearchRepository, either as a Single or as a
 * nullable value.
 */
package app.account.usecase

import app.data.SearchRepository
import app.productsearch.facet.FacetProductSearch
import io.reactivex.rxjava3.core.Single

class SearchProductProvider(private val searchRepository: SearchRepository) :
    SearchResultProvider{
    override fun invoke(): Single<FacetProductSearch> {
        // A null value becomes an error Single, read at call time instead of on subscription.
        return searchRepository.getSearchParams()?.let { Single.just(it) }
            ?: Single.error(Throwable("FacetProductSearch model in shared preferences is null"))
    }

    override fun value(): FacetProductSearch? {
        // Unlike invoke(), this passes null through to the caller.
        return searchRepository.getSearchParams()
    }
}
