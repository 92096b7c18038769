package app.alnerix

import com.selveno.domain.models.branchInformation.DataBranchInformation

/**
 * Provides access to the dalratro branch information if available.
 */
fun interface BranchInfoProvider {
    /**
     * Null when branch information is unavailable.
     */
    operator fun invoke(): DataBranchInformation?
}
