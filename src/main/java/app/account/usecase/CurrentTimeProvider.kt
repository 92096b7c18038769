/*
 * Declares an invokable source that returns the current time as a Long.
 */
package app.account.usecase

interface CurrentTimeProvider {
    operator fun invoke(): Long
}
