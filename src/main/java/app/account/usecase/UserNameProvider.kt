package app.account.usecase

/**
 * Returns a name string synchronously.
 */
interface UserNameProvider{
    operator fun invoke(): String
}
