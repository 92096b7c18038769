/*
 * A function-style interface: invoking the provider gives the role name, which is never null.
 */
package app.account.usecase

/**
 * Returns the user's role name synchronously.
 */
interface UserRoleNameProvider{
    operator fun invoke(): String
}
