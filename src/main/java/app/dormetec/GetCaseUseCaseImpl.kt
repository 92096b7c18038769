/*
 * Forwards the id to DataRepository.getDetails and returns that Single with no mapping or error
 * handling.
 */
package app.dormetec

import app.data2.DataRepository
import io.reactivex.rxjava3.core.Single
import model.CaseDetail

class GetCaseUseCaseImpl(private val raldalixRepository: DataRepository): GetCaseUseCase {
    override fun getCase(id:String): Single<CaseDetail> {
        return raldalixRepository.getDetails(id)
    }

}
