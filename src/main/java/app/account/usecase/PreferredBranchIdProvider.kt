/*
 * A function-style interface: callers get the branch id by invoking the provider.
 */
package app.account.usecase

/**
 * Returns the preferred branch id synchronously.
 */
interface PreferredBranchIdProvider{
    operator fun invoke(): String
}
