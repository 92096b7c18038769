/*
 * Declares the case operations: creating and updating cases, commenting, uploading documents and
 * images, searching cases and fetching details. Every method returns an RxJava Single or
 * Completable, so callers receive results or errors through that stream once they subscribe.
 */
package casework

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import model.CaseCommentResponse
import model.CaseDocument
import model.CaseDetail
import model.CaseItem
import model.CreateCaseModel
import model.CreateCaseRequest
import model.DownloadUrlModel
import model.FullDocumentModel

interface CaseApi {
    fun createCase(createCaseRequest: CreateCaseRequest): Single<CreateCaseModel>
    /**
     * Signals only completion or an error, with no result value; note may be null.
     */
    fun updateCase(priority: Int, salesforceCaseId: String, note: String?): Completable
    fun addComment(
        salesForceId: String,
        comment: String,
        caseNumber: String,
        firstName: String,
        lastName: String
    ): Single<CaseCommentResponse>

    fun uploadDocument(caseDocument: CaseDocument): Single<FullDocumentModel>
    /**
     * Takes the images as strings and returns one download URL model list.
     */
    fun uploadImages(images: List<String>, salesforceCaseId: String): Single<List<DownloadUrlModel>>
    /**
     * filter may be null; offset is passed through as given.
     */
    fun searchCustomers(customers: String, offset: Int, filter: String?): Single<List<CaseItem>>
    fun fetchCaseDetails(id: String): Single<CaseDetail>
}
