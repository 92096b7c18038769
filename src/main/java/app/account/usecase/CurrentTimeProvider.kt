package app.account.usecase

/**
 * Abstracts the clock so tests can supply a fixed time.
 */
internal interface CurrentTimeProvider {
    fun invoke(): Long
}
