package app.data2

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import model.CaseCommentResponse
import model.CaseDetail
import model.CaseDocument
import model.CaseItem
import model.CreateCaseModel
import model.CreateCaseRequest
import model.FullDocumentModel

/**
 * Reads return Single streams; writes and submissions return Completable and carry no result.
 */
interface DataRepository {

    fun createCase(createCaseRequestModel: CreateCaseRequest): Single<CreateCaseModel>

    /**
     * The formType parameter is typed Int, so callers must pass an Int.
     */
    fun updateCase(formType: Int, salesforceCaseId: String, formData: String?): Completable

    fun addComment(
        salesForceId: String,
        comment: String,
        caseNumber: String,
        firstName: String,
        lastName: String
    ): Single<CaseCommentResponse>

    fun getFullDocument(caseDocument: CaseDocument): Single<FullDocumentModel>

    fun uploadImages(images: List<String?>, salesforceCaseId: String): Completable

    fun getCases(customers: String, offset: Int, page: String?): Single<List<CaseItem>>

    fun getDetails(id: String): Single<CaseDetail>
}
