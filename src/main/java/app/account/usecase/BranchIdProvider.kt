package app.account.usecase

import app.data.BranchLocator

/**
 * Returns the preferred branch id, which BranchLocator.getBranchName() reads.
 */
class BranchIdProvider(private val branchInformationRepository: BranchLocator) :
    PreferredBranchIdProvider{
    override fun invoke(): String {
        return branchInformationRepository.getBranchName()

    }
}
