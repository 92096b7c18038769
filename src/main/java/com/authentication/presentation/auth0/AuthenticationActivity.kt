/*
 * Runs the login screen for Auth0 by watching the view model's LiveData outcomes and closing
 * itself once login succeeds, is cancelled or fails in the passwordless flow; a failed hosted
 * login shows a dialog instead. The query of the launch intent picks the flow: "type=employee"
 * builds a PasswordlessLock and starts its screen, and any other query starts the view model's
 * hosted login. All observers are registered before either flow starts. The lock is kept in a
 * field so onDestroy can release it.
 */
package com.authentication.presentation.auth0

import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.auth0.android.lock.PasswordlessLock
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.data.BaseViewModel as UserSession
import resources.AuthStrings
import app.util.showFinishDialog

class AuthenticationActivity : AppCompatActivity() {

    private val viewModel: AuthenticationViewModel by viewModel()
    private val userSession: UserSession by inject()

    private var passwordlessLock: PasswordlessLock? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(viewModel)
        with(viewModel) {
            // The observers are bound to this activity's lifecycle, so they receive values only
            // while it is started. A false value leaves the screen open.
            onUserAuthenticated.observe(this@AuthenticationActivity, Observer {
                if (it) {
                    finish()
                }
            })
            // Unlike the other outcomes, this one does not call finish() here, and it does not
            // read the error value.
            onUserNotAuthenticated.observe(this@AuthenticationActivity, Observer {
                showFinishDialog(this@AuthenticationActivity, AuthStrings.authErrorTitle, AuthStrings.authErrorMessage)
            })
            onUserCanceled.observe(this@AuthenticationActivity, Observer {
                if (it) {
                    finish()
                }
            })
            onPasswordlessLockResponse.observe(this@AuthenticationActivity, Observer {
                if (it) {
                    // as the hosted login's completion does: the customer info is fetched and home reloads on it
                    userSession.onUserLoggedIn()
                    finish()
                }
            })
            // Only a non-null error closes the screen.
            onPasswordlessLockError.observe(this@AuthenticationActivity, Observer {
                if (it != null) {
                    finish()
                }
            })
            // Closes the screen on any value, whether true or false.
            onPasswordlessLockCancelled.observe(this@AuthenticationActivity, Observer {
                finish()
            })
        }
        // Links with "type=employee" in the query use the passwordless flow
        val data: Uri? = intent.data
        // This is a plain substring test on the raw query, so "ref=x&type=employee" selects the
        // passwordless flow. A null data or query falls through to hosted login.
        if (data?.query != null && data.query!!.contains("type=employee")) {
            passwordlessLock = viewModel.getPasswordlessLock(this@AuthenticationActivity)
            // The Lock's own activity takes over the UI. This activity waits for the callback
            // results through the observers above.
            startActivity(passwordlessLock?.newIntent(this@AuthenticationActivity))
        } else {
            viewModel.authenticate(this@AuthenticationActivity)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the lock using the activity it was built with. In the hosted-login path the
        // field is still null, so nothing runs.
        passwordlessLock?.onDestroy(this@AuthenticationActivity)
        passwordlessLock = null
    }
}
