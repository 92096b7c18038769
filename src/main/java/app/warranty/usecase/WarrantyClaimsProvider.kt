/*
 * Serves the claim summary use case by delegating to the order service's loadSession call and
 * returning its Single of filter field descriptors unchanged.
 */
package app.warranty.usecase

import app.claims.FilterFieldDescriptor
import app.order.OrderService
import io.reactivex.Single

class WarrantyClaimsProvider(private val warrantyClaimsRepository: OrderService) : ClaimSummaryUseCase {
    override operator fun invoke(): Single<FilterFieldDescriptor> {
        return warrantyClaimsRepository.loadSession()
    }
}
