/*
 * Declares a case update that reports only completion or failure and takes an optional
 * description.
 */
package app.dormetec

import io.reactivex.rxjava3.core.Completable

interface UpdateCaseUseCase {
    fun updateCase(caseId:Int, salesforceCaseId: String, description: String?): Completable
}
