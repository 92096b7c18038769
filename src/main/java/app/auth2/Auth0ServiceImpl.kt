/*
 * Starts an Auth0 browser login and delivers its outcome as an RxJava Single of Credentials.
 * Subscribing to the Single from login calls startLogin, which configures WebAuthProvider with
 * scheme, scope, audience and extra parameters, then starts it on the given activity. Auth0's
 * callback routes success or failure to the emitter. The extra parameters are rebuilt on each
 * login from resource strings and the email held by the injected LocaleProvider.
 */
package app.auth2

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.account.usecase.LocaleProvider
import com.auth0.android.callback.Callback
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.provider.WebAuthProvider
import logging.Logger as CustomLoggingHandler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import koin.locator.ServiceLocator
import com.selveno.presentation.R
import com.auth0.android.result.Credentials
import com.auth0.android.Auth0
import domain.Auth0Service
import java.util.HashMap

internal class Auth0ServiceImpl(
    private val context: Context,
    private val account: Auth0,
    authenticationApiClient: AuthenticationAPIClient,
    private val logger: CustomLoggingHandler
) : Auth0Service {
    /**
     * Resolved lazily through the ServiceLocator, so the LocaleProvider is first looked up when
     * the login parameters are first built, not when this class is constructed.
     */
    private val sessionManager: Lazy<LocaleProvider> = ServiceLocator.inject(
        LocaleProvider::class.java
    )

    private val session: LocaleProvider
        get() = sessionManager.value

    /**
     * Builds a fresh map on each read, so every login uses the email the session holds at that
     * moment.
     */
    private val loginParameters: HashMap<String, Any>
        get() {
            val parameters = HashMap<String, Any>()
            parameters["prompt"] = "login"
            // The value is the scheme resource followed by ":/", so a scheme "x" gives "x:/".
            parameters["base_url"] = context.getString(R.string.base_url_scheme) + ":/"
            val email = session.getEmail()
            // A null, empty or whitespace-only email leaves out the "email" key entirely.
            if (!email.isNullOrBlank()) {
                parameters["email"] = email
            }
            return parameters
        }

    override fun login(activity: AppCompatActivity): Single<Credentials> {
        // Nothing runs until subscription, and each new subscription starts its own login flow.
        return Single.create { e -> startLogin(activity, e) }
    }

    private fun startLogin(activity: AppCompatActivity, e: SingleEmitter<Credentials>) {
        try {
            WebAuthProvider.login(account)
                .withScheme(context.getString(R.string.com_auth0_scheme))
                .withScope("openid profile email offline_access")
                .withAudience(context.getString(R.string.com_auth0_audience))
                .withParameters(loginParameters)
                .start(activity, object : Callback<Credentials, AuthenticationException> {
                override fun onFailure(error: AuthenticationException) {
                    // tryOnError is used because the subscriber may already be gone; the error
                    // text joins the Auth0 error code and message with ". ".
                    e.tryOnError(Throwable(error.getCode() + ". " + error.message))

                }

                override fun onSuccess(result: Credentials) {
                    e.onSuccess(result)

                }
            })
        }
        catch(ex: InterruptedException)
        {
            // onError is only called while the subscriber is still attached; after disposal, the
            // exception is logged as a warning instead.
            if (!e.isDisposed) {
                e.onError(ex)
            }
            else {
                logger.sendLog(
                    CustomLoggingHandler.WARNING,
                    TAG,
                    "login/onException. Emitter is disposed. " + ex.message
                )
            }

        }
    }

    companion object {
        private val TAG = Auth0ServiceImpl::class.java.simpleName
    }
}
