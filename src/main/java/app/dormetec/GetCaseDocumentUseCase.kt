package app.dormetec

import io.reactivex.rxjava3.core.Single
import app.wingmanmodels.CaseDocument
import app.wingmanmodels.FullDocumentModel

/**
 * Loads the full document for a case document reference, emitting it once.
 */
interface GetCaseDocumentUseCase {
    fun getCaseDocument(caseDocument:CaseDocument):Single<FullDocumentModel>
}
