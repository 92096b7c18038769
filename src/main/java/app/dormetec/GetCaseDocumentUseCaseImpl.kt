/*
 * Delegates directly to DataRepository.getFullDocument, so the returned Single, with its errors
 * and scheduling, is the repository's own.
 */
package app.dormetec

import app.data2.DataRepository
import io.reactivex.rxjava3.core.Single
import model.CaseDocument
import model.FullDocumentModel

class GetCaseDocumentUseCaseImpl(private val raldalixRepository: DataRepository): GetCaseDocumentUseCase {
    override fun getCaseDocument(caseDocument: CaseDocument): Single<FullDocumentModel> {
        return raldalixRepository.getFullDocument(caseDocument)
    }

}
