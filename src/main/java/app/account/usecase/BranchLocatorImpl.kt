/*
 * Finds branches within a radius of a point by delegating to BranchLocator, and fills any missing
 * coordinate from the locator's stored position.
 */
package app.account.usecase

import app.branch.BranchInformation
import app.data.BranchLocator
import io.reactivex.rxjava3.core.Single

// Implementations
class BranchLocatorImpl(private val branchInformationRepository: BranchLocator) :
    BranchLocatorUseCase{
    override fun locateBranches(
        latitude: Double?,
        longitude: Double?,
        radius: Int
    ): Single<BranchInformation> {
        // Each coordinate falls back separately: latitude null with longitude 12.5 sends the
        // stored latitude and 12.5, and the stored getters run only for null arguments.
        return branchInformationRepository.findNearbyBranches(
            latitude ?: branchInformationRepository.getLatitude(),
            longitude ?: branchInformationRepository.getLongitude(),
            radius
        )
    }
}
