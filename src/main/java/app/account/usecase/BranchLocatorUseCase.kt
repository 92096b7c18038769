/*
 * Declares a branch search by optional coordinates and a radius, returning a single result.
 */
package app.account.usecase

import app.branch.BranchInformation
import io.reactivex.rxjava3.core.Single

interface BranchLocatorUseCase{
    fun locateBranches(
        latitude: Double?,
        longitude: Double?,
        radius: Int
    ): Single<BranchInformation>
}
