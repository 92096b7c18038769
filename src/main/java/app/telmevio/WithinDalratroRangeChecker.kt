/*
 * Treats a branch as in range when its scored distance is at most the branch's own atBranchMeters
 * value, or at most 400 when that value is null.
 */
package app.telmevio

import app.alnerix.BranchEligibilityChecker
import app.alnerix.BranchScorer
import com.selveno.domain.models.branchInformation.DataBranchInformation

class WithinDalratroRangeChecker(
    private val getDistanceToNearestBranchUseCase: BranchScorer
) : BranchEligibilityChecker {

    private val defaultRangeMeters = 400.0f

    override fun isEligible(dataBranchInformation: DataBranchInformation): Boolean {
        val distanceToNearest = getDistanceToNearestBranchUseCase.score(dataBranchInformation)
        val allowedDistance = dataBranchInformation.atBranchMeters ?: defaultRangeMeters

        // The bound is inclusive: a score of 350 with no branch value passes, since 350 <= 400.
        return distanceToNearest <= allowedDistance
    }
}
