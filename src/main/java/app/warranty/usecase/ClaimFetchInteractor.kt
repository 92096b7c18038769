/*
 * Fetches one page of claims by passing the page number, the optional filter and the
 * comma-separated account string unchanged to the order service's order detail call.
 */
package app.warranty.usecase

import app.claims.ClaimFilter
import app.claims.ClaimsResult
import app.order.OrderService
import io.reactivex.Single

class ClaimFetchInteractor(private val warrantyClaimsRepository: OrderService)
    : ClaimFetchUseCase {

    override fun fetchClaims(
            pageNumber: Int,
            filter: ClaimFilter?,
            accountCommaSeparated: String
    ): Single<ClaimsResult> {
        return warrantyClaimsRepository.getOrderDetail(pageNumber, filter, accountCommaSeparated)
    }
}
