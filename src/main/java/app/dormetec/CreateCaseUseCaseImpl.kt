/*
 * Implements createCase by passing all five arguments, unchanged and in the same order, to
 * DataRepository.addComment and returning that Single as is; no work happens here.
 */
package app.dormetec

import app.data2.DataRepository
import io.reactivex.rxjava3.core.Single
import model.CaseCommentResponse

class CreateCaseUseCaseImpl(private val raldalixRepository: DataRepository): CreateCaseUseCase {
    override fun createCase(salesForceId:String, comment:String, caseNumber: String, firstName: String, lastName: String): Single<CaseCommentResponse> {
        return raldalixRepository.addComment(salesForceId,comment,caseNumber,firstName,lastName)
    }
}
