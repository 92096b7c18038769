/*
 * Handles login callback links by routing on the URI text. Forgot-password and register links open
 * web pages under AppConfig.baseUrl and then finish. Every other link opens the home screen
 * through the injected intent factory. Each page URL passes through appendAppRegionUrl, and the
 * base URL is used unchanged when that returns null.
 */
package com.authentication.presentation.auth0

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.config.AppConfig
import app.data.BaseViewModel as UserSession
import app.domain.LandingType
import app.navigation2.NavigationIntents
import org.koin.android.ext.android.inject
import app.util.DeepLinkHandler

class LoginCallbackReceiverActivity : AppCompatActivity() {

    private val intentFactory: NavigationIntents by inject()
    private val urlBuilder: UserSession by inject()

    companion object {
        private val FORGOT_PASSWORD_URL = "${AppConfig.baseUrl}customer/account/forgotpassword/"
        private val REGISTER_URL = "${AppConfig.baseUrl}customer/account/create/"
    }

    /**
     * Home is requested with FLAG_ACTIVITY_CLEAR_TOP and a HOME landing type nested under
     * "bundleKey". Unlike the other branches, this path does not call finish().
     */
    private fun openHome() {
        val intent = intentFactory.createIntent(this.applicationContext)
        val bundle = Bundle().apply {
            putSerializable("landingTypeKey", LandingType.HOME)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("bundleKey", bundle)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When there is no URI, toString() on the null data yields "null", so the flow falls
        // through to openHome.
        val uri = intent.data.toString()
        // Branch order matters: a URI containing both "forgot-password" and "register" takes the
        // first branch.
        when {
            uri.contains("forgot-password") -> {
                DeepLinkHandler.openBannerUrl(this, urlBuilder.appendAppRegionUrl(FORGOT_PASSWORD_URL) ?: FORGOT_PASSWORD_URL)
                finish()
            }
            uri.contains("register") -> {
                DeepLinkHandler.openBannerUrl(this, urlBuilder.appendAppRegionUrl(REGISTER_URL) ?: REGISTER_URL)
                finish()
            }
            else -> openHome()
        }
    }
}
