/*
 * Returns the BranchLocator's branch information from value(), passing each call straight through
 * with nothing cached here.
 */
package app.account.usecase

import app.data.BranchLocator
import com.selveno.domain.models.branchInformation.DataBranchInformation

class BranchInformationUseCase(private val branchInformationRepository: BranchLocator) :
    BranchInformationProvider{
    override fun value(): DataBranchInformation {
        return branchInformationRepository.getBranchInformation()
    }
}
