/*
 * Declares a case list query by customers and offset, with an optional status.
 */
package app.dormetec

import io.reactivex.rxjava3.core.Single
import model.CaseItem

interface GetCasesUseCase {
    fun getCases(customers:String,offset: Int,status: String?): Single<List<CaseItem>>
}
