package app.account.usecase

/**
 * Returns an identifier string synchronously.
 */
interface UserIdentifierProvider{
    operator fun invoke(): String
}
