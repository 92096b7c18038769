package app.util

import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.services.EntitlementPopUp as LoadingController
import appbase.AppContext as ApplicationContractorAssistBase

abstract class BaseWebViewClient(
    private val context: Context,
    private val loader: LoadingController
) : WebViewClient() {

    /**
     * While this is false, showLoader() does nothing, so the loader appears only during the
     * initial load.
     */
    var initialLoad = true

    val pageUrls: rx.subjects.PublishSubject<String> = rx.subjects.PublishSubject.create()

    /**
     * The finished pages' URLs, as the web view screen listens to them.
     */
    @JvmField
    val urlChanges: rx.subjects.PublishSubject<String> = pageUrls

    /**
     * Set by the screen while it is in front; a finished page's URL is only published then.
     */
    @JvmField
    var active: Boolean = true

    /**
     * Whether the client handles the URL itself (the sign-in page) instead of the screen.
     */
    open fun shouldIntercept(url: String?): Boolean = url != null && isLoginUrl(url)

    /**
     * Lets go of what the client shows when its screen leaves (the loading indicator).
     */
    open fun release() {
        dismissLoader()
    }

    protected val isLoaderIdle: Boolean
        get() = !loader.isWaiting

    open fun isLoginUrl(url: String): Boolean {
        return url.contains(LOGIN_URL)
    }

    open fun dismissLoader() {
        loader.dismiss()
    }

    protected fun showLoader() {

        // Returns early when a loader is already waiting, so repeated start and override callbacks
        // never stack loaders.
        if (loader.isWaiting || !initialLoad) {
            return
        }

        // The application object must be ApplicationContractorAssistBase; any other type throws
        // ClassCastException here.
        val mContext = context.applicationContext as ApplicationContractorAssistBase
        val activity = mContext.getCurrentActivity()
        loader.show(activity)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        // Here the page is done, we can broadcast the url
        if (active) {
            url?.let { pageUrls.onNext(it) }
        }
        // Runs even when url is null, so a finished page always dismisses the loader.
        dismissLoader()
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)

        showLoader()
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {

        super.onReceivedSslError(view, handler, error)
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {

        showLoader()
        return super.shouldOverrideUrlLoading(view, request)
    }

    companion object {
        private const val LOGIN_URL = "/customer/account/login/"
    }
}
