/*
 * Contract for a yes-or-no check invoked like a function with no arguments.
 */
package app.account.usecase

interface AuthenticationCheck {
    operator fun invoke(): Boolean
}
