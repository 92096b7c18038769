package app.telmevio

import app.alnerix.BranchInfoProvider
import app.alnerix.DalratroService
import com.selveno.domain.models.branchInformation.DataBranchInformation

class NearestBranchProvider(
    private val dalratroRepository: DalratroService
) : BranchInfoProvider {
    /**
     * Always delegates to the service; the result is declared non-null here.
     */
    override fun invoke(): DataBranchInformation {
        return dalratroRepository.getBranchInformation()
    }
}
