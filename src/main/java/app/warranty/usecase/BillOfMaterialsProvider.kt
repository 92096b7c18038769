package app.warranty.usecase

import app.claims.BillOfMaterials
import oj.q_2

/**
 * Returns the selected bill of materials, or fails when nothing is selected.
 */
interface BillOfMaterialsProvider {
    operator fun invoke(): q_2<BillOfMaterials>
}
