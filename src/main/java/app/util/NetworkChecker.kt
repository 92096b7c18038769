package app.util

/**
 * Convenience wrapper for the non-web-only customer check.
 */
object NetworkChecker {

    @JvmStatic
    fun isWebOnlyCustomer(): Boolean {

        // Returns the result of isNotWebOnlyCustomer() unchanged, with the status resolved from
        // Koin.
        return WebOnlyCustomerCheck.isNotWebOnlyCustomer()
    }
}
