/*
 * Contract for looking up the current account number, or null when there is none.
 */
package app.account.usecase

interface AccountIdProvider {
    operator fun invoke(): String?
}
