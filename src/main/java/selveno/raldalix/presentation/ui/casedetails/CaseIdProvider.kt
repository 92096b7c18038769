package selveno.raldalix.presentation.ui.casedetails

import kn.a_2
import kn.b

/**
 * Supplies the case id as the parameters of the case details view model.
 */
class CaseIdProvider(private val caseId: String): () -> a_2 {
    /**
     * Each call wraps the same case id in a fresh parameter object.
     */
    override fun invoke() = b(caseId)
}
