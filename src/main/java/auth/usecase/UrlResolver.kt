/*
 * A contract for turning a possibly null URL into a resolved, possibly null URL.
 */
package auth.usecase

/**
 * Resolves a URL against the user's region and commerce host.
 */
interface UrlResolver {
    fun resolveUrl(url: String?): String?
}
