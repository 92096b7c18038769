/*
 * A single-method mapping from a path to an endpoint, where either may be null.
 */
package app.account.usecase

/**
 * Gives the commerce endpoint path to open for a path, e.g. the login path.
 */
interface UrlHelper {
    fun getEndpoint(url: String?): String?
}
