package app.warranty.usecase

import app.claims.FilterFieldDescriptor
import app.order.OrderService
import oj.q_2

/**
 * Exposes the service's loadSession result as this use case's single invoke, with no filtering or
 * mapping.
 */
class WarrantyClaimsProvider(private val warrantyClaimsRepository: OrderService) : ClaimSummaryUseCase {
    override operator fun invoke(): q_2<FilterFieldDescriptor> {
        return warrantyClaimsRepository.loadSession()
    }
}
