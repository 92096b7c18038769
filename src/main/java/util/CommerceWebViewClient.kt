/*
 * Ties a WebView's page loads to the shared EntitlementPopUp loader. A page start shows the loader
 * and a page finish dismisses it, and both steps are gated by the mutable showProgress flag.
 */
package util

import android.app.Activity
import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import app.services.EntitlementPopUp
import org.koin.java.KoinJavaComponent

/**
 * Web view client of commerce-site pages loaded in the background (such as the logout page):
 * the shared loading indicator is shown while a page loads only when showProgress is true.
 */
class CommerceWebViewClient(var showProgress: Boolean) : WebViewClient() {

    /**
     * Resolved from Koin only on first use, so a client whose showProgress stays false never looks
     * it up.
     */
    private val loader: EntitlementPopUp by lazy { KoinJavaComponent.get(EntitlementPopUp::class.java) }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (showProgress) {
            // The safe cast passes null when the view is missing or its context is not an
            // Activity.
            loader.show(view?.context as? Activity)
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (showProgress) {
            loader.dismiss()
        }
    }
}
