/*
 * Contract for loading a list of filter field descriptor data asynchronously.
 */
package app.warranty.usecase

import app.claims.FilterFieldDescriptorData
import io.reactivex.Single

interface ClaimListProvider {
    operator fun invoke(): Single<List<FilterFieldDescriptorData>>
}
