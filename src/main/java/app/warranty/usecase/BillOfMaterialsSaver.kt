/*
 * Contract for handing a bill of materials off for storage; it returns nothing.
 */
package app.warranty.usecase

import app.claims.BillOfMaterials

interface BillOfMaterialsSaver {
    fun saveBillOfMaterials(billOfMaterials: BillOfMaterials)
}
