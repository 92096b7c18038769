/*
 * Declares case creation from user details and a phone number, where caseNumber and attachments
 * may be null.
 */
package app.dormetec

import io.reactivex.rxjava3.core.Single
import model.CreateCaseModel

interface CreateCaseWithPhoneUseCase {
    fun createCaseWithPhone(caseDescription: String,firstName:String,lastName: String,companyName:String,caseNumber:String?,attachments:String?,phoneNumber:String): Single<CreateCaseModel>
}
