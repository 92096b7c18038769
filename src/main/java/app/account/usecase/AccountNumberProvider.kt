package app.account.usecase

/**
 * Account number role; AccountNumberUseCase holds the account list and current account providers.
 */
interface AccountNumberProvider
