/*
 * Serves as the UserIdProvider by reading the SessionStore token, either as a Single through
 * invoke() or directly through value().
 */
package app.account.usecase

import app.data.SessionStore
import io.reactivex.rxjava3.core.Single

class ContractorAssistProvider(private val contractorAssistRepository: SessionStore) :
    UserIdProvider{
    override fun invoke(): Single<String> {
        return contractorAssistRepository.observeToken()
    }

    override fun value(): String {
        return contractorAssistRepository.getToken()
    }
}
