/*
 * Implementations supply loadBillOfMaterials, and callers may use the invoke operator instead.
 */
package app.warranty.usecase

import app.claims.BillOfMaterials
import io.reactivex.Single

/**
 * Loads the bill of materials of the current unit from the warranty claims service.
 */
interface GetBillOfMaterialsRemoteUseCase {
    fun loadBillOfMaterials(showOnlyEcomProducts: Boolean): Single<BillOfMaterials>

    /**
     * Calling useCase() with no argument sends false for showOnlyEcomProducts.
     */
    operator fun invoke(showOnlyEcomProducts: Boolean = false): Single<BillOfMaterials> = loadBillOfMaterials(showOnlyEcomProducts)
}
