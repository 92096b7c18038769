package app.alnerix

/**
 * Provides the current session token.
 */
fun interface TokenProvider {
    /**
     * Null when no session token is held.
     */
    operator fun invoke(): String?
}
