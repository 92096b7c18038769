/*
 * Runs both Auth0 login paths and reports each result through LiveData that the activity observes.
 * Hosted login comes from AuthLauncher's Rx stream, which is observed on the main thread. Its
 * errors are split into cancel or failure by their message text, and the subscription is held in a
 * CompositeDisposable that is disposed in onCleared. The passwordless path builds a
 * PasswordlessLock that sends the audience and scope map as authentication parameters. Its
 * callback saves credentials and publishes results with postValue, which can be called from any
 * thread.
 */
package com.authentication.presentation.auth0

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.auth0.android.Auth0
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.lock.AuthenticationCallback
import com.auth0.android.lock.PasswordlessLock
import com.auth0.android.result.Credentials
import auth.usecase.AuthLauncher
import auth.usecase.CredentialsSaver
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import logging.Logger
import resources.AuthStrings

class AuthenticationViewModel(
    private val context: Context,
    private val account: Auth0,
    private val authenticateUserUseCase: AuthLauncher,
    private val saveCredentialsUseCase: CredentialsSaver,
    private val logger: Logger
) : ViewModel(), LifecycleObserver {

    companion object {
        private val TAG = AuthenticationViewModel::class.java.simpleName
    }

    private val disposables = CompositeDisposable()
    /**
     * Built once per view model. The audience comes from a string resource, and the offline_access
     * scope asks the OAuth server for a refresh token alongside the ID-token claims.
     */
    private val passwordless = HashMap<String, String>().apply {
        put("audience", context.getString(AuthStrings.audience))
        put("scope",  "openid profile email offline_access")
    }

    /**
     * Public getters with private setters mean only this class emits. LiveData keeps its last
     * value, so a re-attached observer gets it again.
     */
    var onUserAuthenticated = MutableLiveData<Boolean>()
        private set
    var onUserNotAuthenticated = MutableLiveData<Throwable>()
        private set
    var onUserCanceled = MutableLiveData<Boolean>()
        private set

    var onPasswordlessLockResponse = MutableLiveData<Boolean>()
        private set
    var onPasswordlessLockCancelled = MutableLiveData<Boolean>()
        private set
    var onPasswordlessLockError = MutableLiveData<Throwable>()
        private set

    /**
     * Every call builds a new lock. The caller owns it and must call onDestroy on it.
     */
    fun getPasswordlessLock(activity: AppCompatActivity): PasswordlessLock =
        PasswordlessLock.newBuilder(account, object : AuthenticationCallback() {
            override fun onError(error: AuthenticationException) {
               // isCanceled separates a user dismissal from a real failure. A dismissal posts true
               // to the cancel stream, and anything else posts the exception.
               if (error.isCanceled) {
                 logger.sendLog(Logger.DEBUG, TAG, "getPasswordlessLock/onCanceled.")
                 onPasswordlessLockCancelled.postValue(true)
                } else {
                   logger.sendLog(Logger.ERROR, TAG,
                       "getPasswordlessLock/onError. There was an error launching PasswordlessLock. ${error.message}")
                   onPasswordlessLockError.postValue(error)
                }
            }

            override fun onAuthentication(credentials: Credentials) {
                logger.sendLog(Logger.DEBUG, TAG, "getPasswordlessLock/onAuthentication.")
                // The credentials are saved before success is posted to observers.
                saveCredentialsUseCase.saveCredentials(credentials)
                onPasswordlessLockResponse.postValue(true)
            }

        })
            .withAuthenticationParameters(passwordless)
            .hideMainScreenTitle(true)
            .build(activity)
            .apply {
                // This is set on the built lock's options, so the user can close the Lock screen.
                options.isClosable = true
            }

    fun authenticate(activity: AppCompatActivity) {
        authenticateUserUseCase.launchLogin(activity)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onUserAuthenticated.value = true
            }, {
                // For example, a message containing "a0.authentication_canceled" sets
                // onUserCanceled. A null message or any other text goes to onUserNotAuthenticated.
                if (it?.message?.contains("a0.authentication_canceled") == true) {
                    onUserCanceled.value = true
                } else {
                    onUserNotAuthenticated.value = it
                }
            }).addTo(disposables)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing stops any pending login subscription, so no LiveData is set after the view
        // model is cleared.
        disposables.dispose()
    }
}
