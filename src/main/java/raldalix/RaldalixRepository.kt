/*
 * Puts the case service behind app models: callers pass and receive CreateCaseRequest, CaseDetail
 * and the other model types instead of the API's request and response bodies.
 */
package raldalix

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import model.CaseCommentResponse
import model.CaseDetail
import model.CaseDocument
import model.CaseItem
import model.CreateCaseModel
import model.CreateCaseRequest
import model.DownloadUrlModel
import model.FullDocumentModel

/**
 * The tech-support (Raldalix) cases as the case service keeps them. Every call is a lazy Rx
 * stream that fails through onError.
 */
interface RaldalixRepository {
    fun createCase(createCaseRequestModel: CreateCaseRequest): Single<CreateCaseModel>
    /**
     * Completable: success carries no value. Only comment may be null; rating and the case id are
     * required.
     */
    fun rateTechnicalSupport(rating: Int, salesforceCaseId: String, comment: String?): Completable
    fun addComment(
        salesForceId: String,
        comment: String,
        caseNumber: String,
        firstName: String,
        lastName: String
    ): Single<CaseCommentResponse>
    fun getFullDocument(caseDocument: CaseDocument): Single<FullDocumentModel>
    fun uploadImages(images: List<String>, salesforceCaseId: String): Single<List<DownloadUrlModel>>
    fun getCaseDetails(id: String): Single<CaseDetail>
    /**
     * regionCode is the only optional filter, and customers is passed as a single string.
     */
    fun getCases(customers: String, limit: Int, regionCode: String?): Single<List<CaseItem>>
}
