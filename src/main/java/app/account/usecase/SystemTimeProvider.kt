/*
 * Supplies the current time as epoch milliseconds from the system clock.
 */
package app.account.usecase

internal class SystemTimeProvider : CurrentTimeProvider {
    override fun invoke(): Long = System.currentTimeMillis()
}
