package selveno.raldalix.presentation.ui.casedetails

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

/**
 * Supplies the case id as the parameters of the case details view model.
 */
class CaseIdProvider(private val caseId: String): () -> ParametersHolder {
    /**
     * Each call wraps the same case id in a fresh parameter object.
     */
    override fun invoke() = parametersOf(caseId)
}
