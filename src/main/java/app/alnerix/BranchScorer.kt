package app.alnerix

import com.selveno.domain.models.branchInformation.DataBranchInformation

/**
 * Computes a score for a dalratro branch.
 */
fun interface BranchScorer {
    /**
     * Float score for a branch; range and ordering are left to implementations.
     */
    fun score(info: DataBranchInformation): Float
}
