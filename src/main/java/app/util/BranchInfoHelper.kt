/*
 * Offers a static bindBranchInformation entry point for Java callers, taking branch information, a
 * Context and a ContractorAssistController.
 */
package app.util

import android.content.Context
import app.services.ContractorAssistController
import com.selveno.domain.models.branchInformation.DataBranchInformation

object BranchInfoHelper {

    @JvmStatic
    fun bindBranchInformation(
        branchInformation: DataBranchInformation,
        context: Context,
        contractorAssistController: ContractorAssistController
    ) {
    }
}
