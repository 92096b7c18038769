/*
 * Declares a lookup that expands a CaseDocument into a FullDocumentModel through a Single.
 */
package app.dormetec

import io.reactivex.rxjava3.core.Single
import model.CaseDocument
import model.FullDocumentModel

interface GetCaseDocumentUseCase {
    fun getCaseDocument(caseDocument:CaseDocument):Single<FullDocumentModel>
}
