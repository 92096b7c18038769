/*
 * Contract for obtaining a bill of materials as a single asynchronous result.
 */
package app.warranty.usecase

import app.claims.BillOfMaterials
import io.reactivex.Single

interface BillOfMaterialsProvider {
    operator fun invoke(): Single<BillOfMaterials>
}
