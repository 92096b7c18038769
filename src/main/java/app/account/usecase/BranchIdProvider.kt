package app.account.usecase

import app.data.BranchLocator

/**
 * Returns the branch name as the identifier.
 */
class BranchIdProvider(private val branchInformationRepository: BranchLocator) :
    UserIdentifierProvider{
    override fun invoke(): String {
        return branchInformationRepository.getBranchName()

    }
}
