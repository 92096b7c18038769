package app.util

/**
 * Convenience wrapper for the web-only customer check (the non-web-only check negated).
 */
object NetworkChecker {

    @JvmStatic
    fun isWebOnlyCustomer(): Boolean {

        // The negation of isNotWebOnlyCustomer(), with the status resolved from Koin.
        return !WebOnlyCustomerCheck.isNotWebOnlyCustomer()
    }
}
