/*
 * Runs the login entry flow from an Activity. checkAuth asks a Koin-provided BaseViewModel whether
 * login is available for that Activity. If it is, it starts the intent built by
 * NavigationIntents.createDocumentsIntent; if not, it shows a titled login error message.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.navigation2.NavigationIntents
import app.resources.Res
import org.koin.java.KoinJavaComponent
import app.data.BaseViewModel

abstract class AuthNavigator {
    companion object {
        @JvmStatic
        fun startLogin(context: Activity) {
            // startLogin does no availability check of its own, so callers that need one go
            // through checkAuth.
            val intent: Intent = KoinJavaComponent.get<NavigationIntents>(NavigationIntents::class.java).createDocumentsIntent(context)
            context.startActivity(intent)
        }

        @JvmStatic
        fun checkAuth(context: Activity) {
            if (KoinJavaComponent.get<BaseViewModel>(BaseViewModel::class.java).isLoginAvailable(context)) {
                startLogin(context)
            } else {
                showLoginError(context)
            }
        }

        private fun showLoginError(context: Context) {
            showTitledMessage(
                context,
                Res.StringRes.loginErrorTitle,
                Res.StringRes.loginErrorMessage
            )
        }
    }
}
