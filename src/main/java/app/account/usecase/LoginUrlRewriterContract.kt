/*
 * Implementers supply only addMobileLoginPath, and the default getEndpoint forwards to it, null
 * included.
 */
package app.account.usecase

/**
 * Points login paths at the mobile login of M2 users; as a [UrlHelper] the endpoint is the
 * rewritten path.
 */
interface LoginUrlRewriterContract : UrlHelper {
    fun addMobileLoginPath(url: String?): String?

    override fun getEndpoint(url: String?): String? = addMobileLoginPath(url)
}
