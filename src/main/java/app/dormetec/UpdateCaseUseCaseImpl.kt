/*
 * Forwards both case ids and the possibly null description to DataRepository.updateCase and
 * returns its Completable unchanged.
 */
package app.dormetec

import app.data2.DataRepository
import io.reactivex.rxjava3.core.Completable

class UpdateCaseUseCaseImpl(private val raldalixRepository: DataRepository): UpdateCaseUseCase {
    override fun updateCase(caseId:Int, salesforceCaseId: String, description: String?): Completable {
        return raldalixRepository.updateCase(caseId,salesforceCaseId,description)
    }
}
