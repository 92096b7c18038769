/*
 * Inserts the auth token into a login URL for M2-enabled users. A null URL stays null, and when
 * the check fails or no token exists the URL is unchanged.
 */
package auth.usecase

import app.account.usecase.AuthTokenSource
import app.account.usecase.LoginUrlRewriterContract

internal class LoginUrlRewriter(
    private val isM2EnabledUserUseCase: M2EnabledUserCheck,
    private val getAuthTokenUseCase: AuthTokenSource
) : LoginUrlRewriterContract {


    override fun addMobileLoginPath(url: String?): String? {
        if (url == null) return null

        if (isM2EnabledUserUseCase.invoke()) {
            val authToken = getAuthTokenUseCase.getAuthToken()
            return authToken?.let {
                // Replaces every occurrence, so host/login with token abc becomes
                // host/mobilelogin/abc.
                url.replace("login", "mobilelogin/$it")
            } ?: url
        }

        return url
    }
}
