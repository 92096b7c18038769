/*
 * Gives page script in a payment web view a close callback that either finishes the hosting
 * activity or sends the user to the home screen. Methods marked JavascriptInterface can be called
 * from JavaScript once an instance is added to a WebView, and those calls arrive on a WebView
 * thread, not the main thread.
 */
package payment2

import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import androidx.fragment.app.FragmentActivity
import app.domain.LandingType
import app.navigation2.NavigationIntents
import koin.locator.ServiceLocator

class PaymentJsBridge(
    private val activity: FragmentActivity,
    private val isInOrderFlow: Boolean
) {

    @JavascriptInterface
    fun paymentClose(message: String?) {
        // The exact text "Order Cancelled", or being in the order flow, finishes this activity and
        // returns to whatever started it. Any other message outside the order flow, null included,
        // goes home.
        if (message == "Order Cancelled" || isInOrderFlow) {
            activity.finish()
        } else {
            navigateHome()
        }
    }

    /**
     * Starts the home page with landing type HOME, using CLEAR_TOP so that screen is brought
     * forward and activities above it are removed.
     */
    private fun navigateHome() {
        ServiceLocator.resolve(NavigationIntents::class.java).let { navigationIntents ->
            navigationIntents.createHomePageIntent(activity.applicationContext).also {
                Bundle().apply bundle@{
                    putSerializable("landingTypeKey", LandingType.HOME)
                    activity.startActivity(
                        it.apply {
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            // The landing type travels inside the nested bundle, not as a direct
                            // extra, so the home screen must read bundleKey first and then
                            // landingTypeKey.
                            putExtra("bundleKey", this@bundle)
                        }
                    )
                }
            }
        }
    }
}
