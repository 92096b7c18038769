/*
 * Stores the given bill of materials by passing it straight to the order service's saveDraft call,
 * with no result for the caller.
 */
package app.warranty.usecase

import app.claims.BillOfMaterials
import app.order.OrderService

class BillOfMaterialsSaverImpl(private val warrantyClaimsRepository: OrderService) : BillOfMaterialsSaver {
    override fun saveBillOfMaterials(billOfMaterials: BillOfMaterials) {
        warrantyClaimsRepository.saveDraft(billOfMaterials)
    }
}
