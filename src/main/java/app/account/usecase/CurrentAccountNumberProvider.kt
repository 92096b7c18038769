/*
 * Declares an invokable source that returns the current account number as a string.
 */
package app.account.usecase

interface CurrentAccountNumberProvider{
    operator fun invoke(): String
}
