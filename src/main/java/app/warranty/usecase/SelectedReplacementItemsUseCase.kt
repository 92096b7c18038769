/*
 * Contract for reading the selected replacement parts order.
 */
package app.warranty.usecase

import app.claims.ReplacementPartsOrder
import io.reactivex.Single

interface SelectedReplacementItemsUseCase {
    operator fun invoke(): Single<ReplacementPartsOrder>
}
