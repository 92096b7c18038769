/*
 * Loads the list by delegating to the order service's getItems call and returning its Single as
 * is, with no filtering or mapping.
 */
package app.warranty.usecase

import app.claims.FilterFieldDescriptorData
import app.order.OrderService
import io.reactivex.Single

class ClaimListProviderImpl(private val warrantyClaimsRepository: OrderService) : ClaimListProvider {
    override fun invoke(): Single<List<FilterFieldDescriptorData>> {
        return warrantyClaimsRepository.getItems()
    }
}
