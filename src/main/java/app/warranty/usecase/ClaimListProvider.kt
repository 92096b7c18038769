package app.warranty.usecase

import app.claims.FilterFieldDescriptorData
import oj.q_2

/**
 * Returns the list of filter field descriptors.
 */
interface ClaimListProvider {
    operator fun invoke(): q_2<List<FilterFieldDescriptorData>>
}
