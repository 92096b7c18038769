package model

/**
 * The answer to a case creation: the new case's id, whether it reached Salesforce and any errors.
 */
data class CreateCaseModel(
    val caseId: String,
    val isSalesForceSuccess: Boolean = false,
    val errors: List<*>? = null
)
