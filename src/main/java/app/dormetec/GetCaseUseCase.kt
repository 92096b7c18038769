/*
 * Declares fetching one case's CaseDetail by its string id.
 */
package app.dormetec

import io.reactivex.rxjava3.core.Single
import model.CaseDetail

interface GetCaseUseCase {
    fun getCase(id:String): Single<CaseDetail>
}
