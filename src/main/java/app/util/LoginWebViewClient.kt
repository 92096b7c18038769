/*
 * A web view client for the mobile login flow. It treats any URL containing mobilelogin as the
 * login page and publishes visited and finished URLs to pageUrls. It keeps the loader showing
 * while an authenticated session is still on the login page.
 */
package app.util

import android.content.Context
import android.webkit.WebView
import app.account.usecase.IsUserAuthenticatedUseCase
import app.services.EntitlementPopUp as LoadingController
import org.koin.java.KoinJavaComponent

abstract class LoginWebViewClient(
    context: Context,
    loader: LoadingController
) : BaseWebViewClient(context, loader) {

    private val session: IsUserAuthenticatedUseCase
            by KoinJavaComponent.inject(IsUserAuthenticatedUseCase::class.java)

    override fun isLoginUrl(url: String): Boolean {
        return url.contains(MOBILE_LOGIN)
    }

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        if (isLoaderIdle) {
            // A history update is published only while the loader is not waiting.
            pageUrls.onNext(url)
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // A finished URL is published whatever the value of active.
        url?.let {
            pageUrls.onNext(it)

            // The loader is dismissed unless the user is authenticated and the URL is still the
            // login page.
            if (!session.value() || !it.contains(MOBILE_LOGIN)) {
                dismissLoader()
            }
        }
    }

    companion object {
        private const val MOBILE_LOGIN = "mobilelogin"
    }
}
