/*
 * Implements DataRepository by passing each call straight to CaseApi and returning its RxJava type
 * unchanged. Only uploadImages alters anything, both its input and its result.
 */
package app.salesforce

import app.data2.DataRepository
import casework.CaseApi
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import model.CaseCommentResponse
import model.CaseDetail
import model.CaseDocument
import model.CaseItem
import model.CreateCaseModel
import model.CreateCaseRequest
import model.FullDocumentModel

class SalesforceCaseRepository(private val remotely: CaseApi):
    DataRepository {

    override fun createCase(createCaseRequestModel: CreateCaseRequest): Single<CreateCaseModel> {
        return remotely.createCase(createCaseRequestModel)
    }

    override fun updateCase(formType: Int, salesforceCaseId: String, formData: String?): Completable {
        return remotely.updateCase(formType, salesforceCaseId, formData)
    }

    override fun addComment(salesForceId: String, comment: String, caseNumber: String, firstName: String, lastName: String): Single<CaseCommentResponse> {
        return remotely.addComment(salesForceId, comment, caseNumber, firstName, lastName)
    }

    override fun getFullDocument(caseDocument: CaseDocument): Single<FullDocumentModel> {
        // The document is passed to the API's uploadDocument, and that call's Single is returned
        // as is.
        return remotely.uploadDocument(caseDocument)
    }

    override fun uploadImages(images: List<String?>, salesforceCaseId: String): Completable {
        // Null entries are removed first, so ["a", null, "b"] uploads ["a", "b"]. The Single's
        // value is discarded, and only completion or an error reaches the caller.
        return Completable.fromSingle(remotely.uploadImages(images.filterNotNull(), salesforceCaseId))
    }

    override fun getCases(customers: String, offset: Int, page: String?): Single<List<CaseItem>> {
        // Search arguments go through unchanged, including a null page.
        return remotely.searchCustomers(customers, offset, page)
    }

    override fun getDetails(id: String): Single<CaseDetail> {
        return remotely.fetchCaseDetails(id)
    }
}
