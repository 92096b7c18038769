/*
 * Passes customers, offset and status, a null status included, straight to
 * DataRepository.getCases; offset is not checked here.
 */
package app.dormetec

import app.data2.DataRepository
import io.reactivex.rxjava3.core.Single
import model.CaseItem

class GetCasesUseCaseImpl(private val raldalixRepository: DataRepository): GetCasesUseCase {
    override fun getCases(customers:String,offset: Int,status: String?): Single<List<CaseItem>> {
        return raldalixRepository.getCases(customers,offset,status)
    }

}
