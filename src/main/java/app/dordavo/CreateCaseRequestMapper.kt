package app.dordavo

import app.raldalix.CreateRaldalixCaseRequestBody
import model.CreateCaseRequest

/**
 * Converts the domain CreateCaseRequest into the CreateRaldalixCaseRequestBody shape.
 */
interface CreateCaseRequestMapper {
    fun toCaseRequest(createCaseRequestModel: CreateCaseRequest): CreateRaldalixCaseRequestBody
}
