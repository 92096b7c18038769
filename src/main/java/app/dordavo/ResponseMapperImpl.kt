/*
 * Maps a case-creation response to CreateCaseModel and returns null unless the nested case id is
 * present and non-blank; a missing success flag becomes false, and errors pass through.
 */
package app.dordavo

import app.raldalix.CreateRaldalixCaseResponse
import model.CreateCaseModel

class ResponseMapperImpl : CreateCaseResponseMapper {
    override fun toResponse(response: CreateRaldalixCaseResponse?): CreateCaseModel? {
        val id = response?.data?.salesforceCase?.caseId
        if (id == null || id.isBlank()) return null
        return CreateCaseModel(
            caseId = id,
            isSalesForceSuccess = response?.data?.salesforceCase?.wasSuccessful ?: false,
            errors = response?.data?.salesforceCase?.errors
        )
    }

}
