package app.telmevio

import app.alnerix.BranchInfoProvider
import app.alnerix.DalratroService
import com.selveno.domain.models.branchInformation.DataBranchInformation

class NearestBranchProvider(
    private val dalratroRepository: DalratroService
) : BranchInfoProvider {
    /**
     * Always delegates to the service; null when it has no branch.
     */
    override fun invoke(): DataBranchInformation? {
        return dalratroRepository.getBranchInformation()
    }
}
