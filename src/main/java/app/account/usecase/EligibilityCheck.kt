/*
 * Contract for a no-argument Boolean test, invoked like a function.
 */
package app.account.usecase

interface EligibilityCheck {
    operator fun invoke(): Boolean
}
