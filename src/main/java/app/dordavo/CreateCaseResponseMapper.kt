/*
 * Contract for mapping a possibly null case-creation response to a nullable CreateCaseModel.
 */
package app.dordavo

import app.raldalix.CreateRaldalixCaseResponse
import model.CreateCaseModel

interface CreateCaseResponseMapper {
    fun toResponse(response: CreateRaldalixCaseResponse?): CreateCaseModel?
}
