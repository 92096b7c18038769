/*
 * Contract for a no-argument Boolean check, called through invoke.
 */
package app.account.usecase

interface ContractorAssistCheck {
    operator fun invoke(): Boolean
}
