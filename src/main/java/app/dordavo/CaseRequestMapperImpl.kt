/*
 * Implements CreateCaseRequestMapper by copying each field of a CreateCaseRequest into a
 * CreateRaldalixCaseRequestBody one to one, with no validation, defaulting or conversion.
 */
package app.dordavo

import app.raldalix.CreateRaldalixCaseRequestBody
import model.CreateCaseRequest

class CaseRequestMapperImpl : CreateCaseRequestMapper {
    override fun toCaseRequest(createCaseRequestModel: CreateCaseRequest): CreateRaldalixCaseRequestBody {
        // Field names match on both sides except the region code, which the body calls
        // phoneRegionCode; values pass through as they are, so a blank input value reaches the
        // body unchanged.
        return CreateRaldalixCaseRequestBody(
            email = createCaseRequestModel.email,
            caseDescription = createCaseRequestModel.caseDescription,
            viewName = createCaseRequestModel.viewName,
            firstName = createCaseRequestModel.firstName,
            lastName = createCaseRequestModel.lastName,
            erpAccountNumber = createCaseRequestModel.erpAccountNumber,
            companyName = createCaseRequestModel.companyName,
            serialNumber = createCaseRequestModel.serialNumber,
            modelNumber = createCaseRequestModel.modelNumber,
            phoneNumber = createCaseRequestModel.phoneNumber,
            phoneRegionCode = createCaseRequestModel.regionCode
        )
    }

}
