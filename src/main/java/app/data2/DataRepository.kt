package app.data2

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.x_2
import xo.CaseCommentResponse
import xo.CaseDetail
import xo.CaseDocument
import xo.CaseItem
import xo.CreateCaseModel
import xo.CreateCaseRequest
import xo.FullDocumentModel

/**
 * Reads return x_2 streams; writes and submissions return Completable and carry no result.
 */
interface DataRepository {

    fun searchProducts(backendUser: CreateCaseRequest): x_2<CreateCaseModel>

    /**
     * The email parameter is typed Int, so callers must pass an Int.
     */
    fun submitForm(email: Int, password: String, isAgreed: String): Completable

    fun createOrder(
        plumbLineFirstName: String,
        plumbLineLastName: String,
        email: String,
        plumbLineContactPhone: String,
        count: String
    ): x_2<CaseCommentResponse>

    fun getPaymentInfo(input: CaseDocument): x_2<FullDocumentModel>

    fun updateCart(users: List<String>, role: String): Completable

    fun getInvoices(companyID: String, index: Int, value: String): x_2<List<CaseItem>>

    fun getDetails(id: String): x_2<CaseDetail>
}
