/*
 * Answers the check by asking the session store whether its token is valid.
 */
package app.account.usecase

import app.data.SessionStore

class ContractorAssistCheckImpl(private val contractorAssistRepository: SessionStore) : ContractorAssistCheck {
    override operator fun invoke(): Boolean {
        return contractorAssistRepository.isTokenValid()
    }
}
