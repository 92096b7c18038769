/*
 * Declares a SaveCredentialsUseCase implementation that is built around a SessionStore.
 */
package app.account.usecase

import app.data.SessionStore

class ContractorAssistController(private val contractorAssistController: SessionStore) :
    SaveCredentialsUseCase
