/*
 * Contract for loading the filter field descriptor as a Single.
 */
package app.warranty.usecase

import app.claims.FilterFieldDescriptor
import io.reactivex.Single

interface ClaimSummaryUseCase {
    operator fun invoke(): Single<FilterFieldDescriptor>
}
