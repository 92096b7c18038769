/*
 * Declares one call that turns case, comment and name inputs into a CaseCommentResponse delivered
 * through a Single.
 */
package app.dormetec

import io.reactivex.rxjava3.core.Single
import model.CaseCommentResponse

interface CreateCaseUseCase {
    fun createCase(salesForceId:String, comment:String, caseNumber: String, firstName: String, lastName: String): Single<CaseCommentResponse>
}
