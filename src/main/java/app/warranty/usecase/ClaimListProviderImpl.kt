package app.warranty.usecase

import app.claims.FilterFieldDescriptorData
import app.order.OrderService
import oj.q_2

/**
 * Returns the service's getItems result directly, without mapping it.
 */
class ClaimListProviderImpl(private val warrantyClaimsRepository: OrderService) : ClaimListProvider {
    override fun invoke(): q_2<List<FilterFieldDescriptorData>> {
        return warrantyClaimsRepository.getItems()
    }
}
