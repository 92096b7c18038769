/*
 * Fetches the order history from the order service and passes it on only if it holds failed parts
 * or generic QA codes; otherwise the returned Single fails with a fixed message.
 */
package app.warranty.usecase

import app.claims.BillOfMaterials
import app.order.OrderService
import io.reactivex.Single

class BillOfMaterialsProviderImpl(private val warrantyClaimsRepository: OrderService) : BillOfMaterialsProvider {
    override operator fun invoke(): Single<BillOfMaterials> {
        return warrantyClaimsRepository.getOrderHistory()
            .flatMap { validateBillOfMaterials(it) }
    }

    private fun validateBillOfMaterials(billOfMaterials: BillOfMaterials): Single<BillOfMaterials> {
        // A null list counts as empty, so the error is raised only when both lists are null or
        // empty.
        return if (!billOfMaterials.failedParts.isNullOrEmpty() || !billOfMaterials.genericQaCodes.isNullOrEmpty())
            Single.just(billOfMaterials)
        else
            Single.error(Throwable(errorMessage))
    }

    private val errorMessage = "There is no selected bill of materials items."
}
