/*
 * Hosts the payment web page. createIntent stores a form token and a standalone flag as extras,
 * and onCreate reads them back and shows a WebViewPaymentsFragment built from the same two values.
 * The flag also decides what Back does. In the standalone flow Back behaves normally. Otherwise
 * the user is sent to the landing screen with the QR payments landing type, and the activity's
 * task stack is finished.
 */
package com.elvevo.presentation.webpage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import analytics.Analytics
import app.api.StringEventListener
import app.base.BaseActivity2
import com.es.CEdev.framework.BaseFragment
import app.domain.LandingType
import app.navigation2.ModuleViewProvider
import org.koin.java.KoinJavaComponent
import resources.ColorRes
import app.resources.ViewIds

class WebViewActivity : BaseActivity2(), StringEventListener {

    private lateinit var formToken: String
    /**
     * Read from the intent in onCreate; false means Back leaves through
     * navigateToLandingAndFinish.
     */
    private var standaloneFlow: Boolean = false

    private fun createWebViewFragment(): BaseFragment {
        return WebViewPaymentsFragment.newInstance(formToken, standaloneFlow)
    }

    private fun navigateToLandingAndFinish() {
        // Get the fallback intent from the ModuleViewProvider
        val moduleViewProvider: ModuleViewProvider = KoinJavaComponent.get(ModuleViewProvider::class.java)
        val landingIntent = moduleViewProvider.createFallbackIntent()

        // The intent is started from the application context, which is not an activity, so Android
        // requires FLAG_ACTIVITY_NEW_TASK here.
        landingIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val bundle = Bundle()
        // The landing type travels inside a nested bundle stored under bundleKey.
        bundle.putSerializable("landingTypeKey", LandingType.QR_PAYMENTS)
        landingIntent.putExtra("bundleKey", bundle)
        applicationContext.startActivity(landingIntent)
        finishAffinity() // Clear the back stack
    }

    override fun getToolbarId(): Int {
        return ViewIds.toolbar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentActivity = this
        isHomeScreen = false

        toolbar = findViewById<View>(getToolbarId()) as Toolbar?
        initToolbar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(ColorRes.backArrow) //  setting drawable for toolbar icon
        showToolbarLogo(false)

        // Without extras or without a token, creation stops with an exception.
        formToken = intent.extras?.getString("payment_form_token")
            ?: throw IllegalArgumentException("payment_form_token not passed")
        // Bundle.getBoolean yields false for an absent key, so an intent without this flag gets
        // the landing-screen Back behaviour.
        standaloneFlow = intent.extras?.getBoolean("payment_standalone_flow")
            ?: throw IllegalArgumentException("payment_standalone_flow not passed")

        showPaymentFragment()
    }

    override fun onFlagChanged(isError: Boolean?) {
    }

    private fun showPaymentFragment() {
        isMenuVisible = false

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        replaceFragment(fragmentTransaction, createWebViewFragment(), true, TAG, ViewIds.fragmentContainer)
    }

    override fun onFirst(first: String?) {

    }

    override fun onSecond(second: String?) {

    }

    override fun onDestroy() {
        super.onDestroy()
        finish()
    }

    companion object WebViewActivityIntentFactory {

        private val TAG = WebViewActivity::class.java.simpleName

        fun createIntent(context: Context, formToken: String, standaloneFlow: Boolean): Intent {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("payment_form_token", formToken)
            intent.putExtra("payment_standalone_flow", standaloneFlow)
            return intent
        }
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, so returning to this screen from another app or activity records
        // the event again.
        Analytics.logCustomEvent("Pay Authorize")
    }

    override fun onBackPressed() {
        if (!standaloneFlow) {
            navigateToLandingAndFinish()
        } else {
            super.onBackPressed() // Allow normal back behavior for standalone flow
        }
    }

}
