package app.alnerix

import com.selveno.domain.models.branchInformation.DataBranchInformation

/**
 * Determines whether a branch is eligible for dalratro operations.
 */
fun interface BranchEligibilityChecker {
    /**
     * True when the branch may take part in dalratro operations.
     */
    fun isEligible(info: DataBranchInformation): Boolean
}
