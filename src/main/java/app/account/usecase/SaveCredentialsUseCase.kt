package app.account.usecase

/**
 * Credentials role of the ContractorAssist session store (ContractorAssistController).
 */
interface SaveCredentialsUseCase
