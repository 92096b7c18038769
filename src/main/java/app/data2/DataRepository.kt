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

    fun searchProducts(backendUser: CreateCaseRequest): Single<CreateCaseModel>

    /**
     * The email parameter is typed Int, so callers must pass an Int.
     */
    fun submitForm(email: Int, password: String, isAgreed: String?): Completable

    fun createOrder(
        plumbLineFirstName: String,
        plumbLineLastName: String,
        email: String,
        plumbLineContactPhone: String,
        count: String
    ): Single<CaseCommentResponse>

    fun getPaymentInfo(input: CaseDocument): Single<FullDocumentModel>

    fun updateCart(users: List<String?>, role: String): Completable

    fun getInvoices(companyID: String, index: Int, value: String?): Single<List<CaseItem>>

    fun getDetails(id: String): Single<CaseDetail>
}
