/*
 * Implements CaseApi on top of RaldalixRepository, so each returned Single or Completable is the
 * repository's own stream. Several methods call repository methods with different names, so
 * behaviour must be traced through those targets rather than through the interface names.
 */
package casework

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import raldalix.RaldalixRepository
import model.CaseCommentResponse
import model.CaseDocument
import model.CaseDetail
import model.CaseItem
import model.CreateCaseModel
import model.CreateCaseRequest
import model.DownloadUrlModel
import model.FullDocumentModel

/**
 * Delegates every call unchanged to RaldalixRepository. Threading, retries and error mapping are
 * left to that repository and to subscribers.
 */
class CaseApiImpl(private val raldalixService: RaldalixRepository)  : CaseApi {

    override fun createCase(createCaseRequest: CreateCaseRequest):Single<CreateCaseModel> {
        return raldalixService.createCase(createCaseRequest)
    }

    override fun updateCase(priority: Int, salesforceCaseId: String, note: String?):Completable {
        // updateCase is served by rateTechnicalSupport, which receives the priority, case id and
        // possibly null note.
        return raldalixService.rateTechnicalSupport(priority, salesforceCaseId, note)
    }

    override fun addComment(
        salesForceId: String,
        comment: String,
        caseNumber: String,
        firstName: String,
        lastName: String
    ): Single<CaseCommentResponse> {
        // All five arguments are Strings, so a swapped order would still compile but send the
        // wrong values.
        return raldalixService.addComment(salesForceId, comment,caseNumber, firstName, lastName)
    }

    override fun uploadDocument(caseDocument: CaseDocument): Single<FullDocumentModel> {
        // uploadDocument is served by getFullDocument, which returns the FullDocumentModel.
        return raldalixService.getFullDocument(caseDocument)
    }

    override fun uploadImages(images: List<String>, salesforceCaseId: String): Single<List<DownloadUrlModel>> {
        return raldalixService.uploadImages(images, salesforceCaseId)
    }

    override fun searchCustomers(customers: String, offset: Int, filter: String?): Single<List<CaseItem>> {
        // searchCustomers is served by getCases, with the customers string, offset and nullable
        // filter in that order.
        return raldalixService.getCases(customers, offset, filter)
    }

    override fun fetchCaseDetails(id: String): Single<CaseDetail> {
        return raldalixService.getCaseDetails(id)
    }
}
