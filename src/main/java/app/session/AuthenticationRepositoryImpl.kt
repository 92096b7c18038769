package app.session

import androidx.appcompat.app.AppCompatActivity
import auth.callback.AuthCallback
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.authentication.storage.CredentialsManagerException
import com.auth0.android.authentication.storage.SecureCredentialsManager
import koin.locator.ServiceLocator
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.Callable
import auth.usecase.IdTokenEmailParser
import app.domain.LogLevel
import logging.Logger as CustomLoggingHandler
import com.auth0.android.result.Credentials
import app.services.ContractorAssistController as ServerLogger
import domain.LocalDataSource
import domain.RemoteDataSource
import auth.session.SessionState
import app.account.usecase.CurrentTimeProvider
import app.account.usecase.EmailSaver
import app.account.usecase.LocaleProvider
import app.account.usecase.SaveCredentialsUseCase

/**
 * Implementation of the [SessionState] interface.
 * Handles retrieving of access tokens, ID tokens, and guest tokens,
 * as well as login and logout functionality.
 *
 * Cached tokens are read from the [LocalDataSource]; Auth0 credentials
 * come from the authentication SDK and guest tokens from the [RemoteDataSource].
 */
class AuthenticationRepositoryImpl(
    private val remotely: RemoteDataSource,
    private val locally: LocalDataSource,
    private val auth0CredentialsManager: SecureCredentialsManager,
    private val logger: CustomLoggingHandler,
    private val conduitLogger: ServerLogger,
    private val getCurrentTimeInMillisUseCase: CurrentTimeProvider,
    private val getEmailFromJwtUseCase: IdTokenEmailParser,
) : SessionState {

    companion object {
        private val TAG: String = AuthenticationRepositoryImpl::class.java.simpleName
    }

    /**
     * These use cases are resolved from the ServiceLocator lazily, on first access of each value,
     * not when this class is constructed.
     */
    private val getUserProfileUseCase: Lazy<LocaleProvider> =
        ServiceLocator.inject(LocaleProvider::class.java)
    private val saveCredentialsUseCase: Lazy<SaveCredentialsUseCase> =
        ServiceLocator.inject(SaveCredentialsUseCase::class.java)
    private val saveUserEmailUseCase: Lazy<EmailSaver> =
        ServiceLocator.inject(EmailSaver::class.java)

    /**
     * See documentation in [SessionState] interface for this method.
     * Saves the [Credentials] to the [LocalDataSource].
     */
    override fun saveCredentials(credentials: Credentials) =
        locally.saveCredentials(credentials)


    /**
     * See documentation in [SessionState] interface for this method.
     */
    override fun login(activity: AppCompatActivity): Completable {
        // Network failures (ConnectException, SocketTimeoutException) keep the stored credentials
        // so a later retry can still succeed. Any other failure clears them before the error
        // reaches the caller.
        return Completable.fromSingle<Credentials> { emitter ->
            if (locally.isAuth0UserAuthenticated()) {
                // An already authenticated user is not sent through the interactive login again.
                // The credentials come from the Auth0 credentials manager instead.
                getAuth0Credentials()
            } else {
                remotely.login(activity)
                    .doOnSuccess { credentials -> locally.saveCredentials(credentials) }
            }.doOnError { err ->
                if (err !is ConnectException &&
                    err !is SocketTimeoutException
                ) {
                    locally.removeCredentials()
                }
                logger.sendLog(
                    CustomLoggingHandler.ERROR,
                    TAG,
                    "login/onError. There was an error with authentication. ${err?.message}"
                )
            }.subscribeWith(emitter)
        }
    }

    override fun setForceToGetFreshToken(forceToGetFreshToken: Boolean) {
        // This only sets the flag. The next getGuestToken call reads it and resets it.
        locally.storeForceToGetFreshGuestToken(forceToGetFreshToken)
    }

    override fun getCachedAccessToken(): String? {
        val token: String? = if (locally.isAuth0UserAuthenticated()) {
            // The current time is passed to the cached token lookup. A null or blank result is
            // returned as null.
            locally.getAccessToken(getCurrentTimeInMillisUseCase()).run {
                if (this.isNullOrBlank()) {
                    logger.sendLog(
                        CustomLoggingHandler.DEBUG,
                        TAG,
                        """getAccessToken. Could not retrieve cached access token."""
                    )
                    null
                } else {
                    logger.sendLog(
                        CustomLoggingHandler.DEBUG, TAG,
                        """getAccessToken/onSuccess. Retrieved cached access token."""
                    )
                    this
                }
            }
        } else {
            // A non-authenticated user gets only the cached guest token here. No remote fetch
            // happens from this method.
            this.getCachedGuestToken()
        }
        return token
    }

    /**
     * A blank cached guest token is reported as null, the same as a missing one.
     */
    private fun getCachedGuestToken() =
        locally.getGuestToken(getCurrentTimeInMillisUseCase())?.run {
            if (this.isNullOrBlank()) {
                logger.sendLog(CustomLoggingHandler.DEBUG, TAG, "getGuestToken. Could not retrieve cached guest token.")
                null
            } else {
                logger.sendLog(CustomLoggingHandler.DEBUG, TAG, "getGuestToken/onSuccess. Retrieved cached guest token.")
                this
            }
        }

    override fun isAuthenticated(): Boolean = locally.isAuth0UserAuthenticated()

    /**
     * Returns a [Completable] from the [getToken] method.
     */
    override fun getTokenCompletable(): Completable = Completable.fromSingle(this.getToken())

    /**
     * See documentation in [SessionState] interface for this method.
     *
     * Retrieves the Auth0 access token for authenticated users,
     * otherwise the guest token.
     */
    override fun getToken(): Single<String> {
        return when {
            locally.isAuth0UserAuthenticated() -> {
                // Each branch logs its own failure first, then the shared handler below runs.
                getAccessToken()
                    .doOnError() { err ->
                        logAccessTokenError(err)
                    }
            }
            else -> {
                getGuestToken()
                    .doOnError { err ->
                        logGuestTokenError(err)
                    }
            }
        }.flatMap { token ->
            if (!token.isNullOrBlank()) {
                Single.just(token)
            } else {
                // A null or blank token is turned into an error. That error is not a network
                // exception, so the handler below clears the stored credentials.
                Single.error(Throwable("Token is null or blank"))
            }
        }.doOnError() { err ->
            // If there is an error due to connection/network issues, do not clear auth0 credentials.
            if (err !is ConnectException && err !is SocketTimeoutException) {
                // This runs for errors from either branch and from the blank-token check above.
                locally.removeCredentials()
            }
            logger.sendLog(CustomLoggingHandler.DEBUG, TAG, "getToken/onError. There was an error getting token. ${err.message}")
        }
    }

    private fun logAccessTokenError(err: Throwable) {
        val fullErrorMessage: String = err.getFullRootErrorMessage()
        logger.sendLog(
            CustomLoggingHandler.ERROR,
            TAG,
            "getAccessToken/onError. $fullErrorMessage",
            true
        )
        conduitLogger.sendLogToServer(
            LogLevel.error.toString(),
            TAG,
            "Unable to retrieve token - Type: Auth0. ${err.message}. $fullErrorMessage"
        )
    }

    /**
     * Produces "cause message. root cause message". For example, an error whose cause says "A" and
     * whose cause's cause says "B" gives "A. B". With no causes, both parts fall back to the
     * error's own message, giving "X. X".
     */
    private fun Throwable.getFullRootErrorMessage(): String = getCauseMessage(this) + ". " + getRootCauseMessage(this)

    /**
     * Looks two levels down the cause chain, falling back to this error's own message.
     */
    private fun getRootCauseMessage(err: Throwable) =
        err.cause?.cause?.message ?: err.message

    private fun getCauseMessage(err: Throwable) = err.cause?.message ?: err.message

    private fun logGuestTokenError(err: Throwable) {
        logger.sendLog(
            CustomLoggingHandler.ERROR,
            TAG,
            "getGuestToken/onError. There was an error getting guest token. ${err.message}",
            true
        )
        conduitLogger.sendLogToServer(
            LogLevel.error.toString(),
            TAG,
            "Unable to retrieve token - Type: Guest. ${err.message}"
        )
    }

    /**
     * See documentation in [SessionState] interface for this method.
     *
     * Calls [getIdToken] to get the user's ID token
     * and passes it to the [getEmailFromJwtUseCase] to get the email
     * from the token. Fails if the user is not authenticated.
     *
     * Upon successfully retrieving the email,
     * it calls the [saveUserEmailUseCase] to save the email.
     * Returns a Single<String> emitting the retrieved email string.
     */
    override fun getEmailFromIdToken(): Single<String> {
        val emailSingle: Single<String> = when {
            locally.isAuth0UserAuthenticated() -> {
                getIdToken().flatMap { idToken ->
                    getEmailFromJwtUseCase.parseEmail(idToken)
                }
            }
            else -> Single.error(Throwable("User is not authenticated, therefore id token to get email from"))
        }
        // The email is saved before it is emitted to the subscriber. It is not saved when parsing
        // fails.
        return emailSingle
            .doOnSuccess { email -> getSaveUserEmailUseCase().saveEmail(email) }
            .doOnError { err ->
                logger.sendLog(
                    CustomLoggingHandler.DEBUG, TAG,
                    "getEmailFromIdToken/onError. There was an error getting email from id token. ${err.message}"
                )
            }

    }


    /**
     * See documentation in [SessionState] interface for this method.
     */
    override fun logout(): Completable = Completable.concatArray(
        Completable.fromCallable(RemoveCredentialsCallable(locally)),
        Completable.fromSingle(Single.defer { getGuestToken() })
    )

    /**
     * Gets the access token as a [Single] by retrieving the credentials
     * and mapping them to the access token.
     */
    private fun getAccessToken(): Single<String> {
        return getAuth0Credentials().map { credentials -> credentials.accessToken }
    }

    /**
     * Gets the [Credentials] as a [Single]
     * from the Auth0 SDK.
     */
    private fun getAuth0Credentials(): Single<Credentials> {
        // Credentials are fetched again on every subscription, because Single.create runs its
        // block per subscriber.
        return Single.create { emitter ->
            fetchAuth0Credentials(emitter)
        }
    }

    /**
     * Gets the ID token as a [Single] by retrieving the credentials
     * and mapping them to the ID token.
     */
    private fun getIdToken(): Single<String> {
        return getAuth0Credentials().map { credentials -> credentials.idToken }
    }

    private fun fetchAuth0Credentials(emitter: SingleEmitter<Credentials>) {
        try {
            auth0CredentialsManager.getCredentials(object :
                AuthCallback<Credentials, CredentialsManagerException> {
                override fun onSuccess(result: Credentials) {
                    // A blank access token is not cached, but the credentials are still emitted.
                    // The expiry is stored as epoch milliseconds from expiresAt.
                    if (result.accessToken.isNotBlank()) {
                        locally.storeAccessToken(
                            result.accessToken,
                            result.expiresAt.time
                        )
                    }
                    emitter.onSuccess(result)
                }

                override fun onFailure(error: CredentialsManagerException) {
                    val cause: Throwable? = error.cause
                    // A network cause is rewrapped as ConnectException so the error handlers in
                    // login and getToken treat it as transient and keep the stored credentials.
                    if (cause is AuthenticationException && cause.isNetworkError) {
                        emitter.onError(ConnectException("Auth0 SDK network error. ${error.message}"))
                        return
                    }
                    // Every other credentials failure goes out unchanged, and the callers'
                    // handlers then clear the stored credentials.
                    emitter.onError(error)
                }
            })
        } catch (exception: InterruptedException) {
            // A disposed emitter can no longer deliver the error, so the interruption is only
            // logged.
            if (!emitter.isDisposed) {
                emitter.onError(exception)
            } else {
                logger.sendLog(
                    CustomLoggingHandler.WARN,
                    TAG,
                    "getAuth0Credentials/onException. ${exception.message}"
                )
            }
        }
    }

    /**
     * Gets the guest token as a [Single].
     *
     * Emits the cached guest token from the [LocalDataSource] unless it is
     * missing, blank or a fresh token is forced; otherwise fetches it from the
     * [RemoteDataSource] and caches it in the [LocalDataSource].
     */
    private fun getGuestToken(): Single<String> {
        val cachedGuestToken: String? =
            locally.getGuestToken(getCurrentTimeInMillisUseCase())
        val shouldGetFreshGuestToken: Boolean = locally.forceToGetFreshGuestToken()

        // A forced refresh skips a valid cached guest token.
        return if (cachedGuestToken.isNullOrBlank() || shouldGetFreshGuestToken) {
            // The force flag is cleared before the remote call even starts, so one request uses
            // the forced refresh even if that call fails.
            if (shouldGetFreshGuestToken) {
                locally.storeForceToGetFreshGuestToken(false)
            }
            logger.sendLog(
                CustomLoggingHandler.DEBUG,
                TAG,
                "getGuestToken. Trying to get guest token remotely."
            )
            // The whole guest token data is cached before it is reduced to the token string.
            remotely.getGuestToken()
                .doOnSuccess { guestToken -> locally.storeGuestToken(guestToken) }
                .map { guestTokenData -> guestTokenData.token }
        } else {
            logger.sendLog(CustomLoggingHandler.DEBUG, TAG, "getGuestToken/onSuccess. Retrieved cached guest token.")
            // The cached value is emitted without any network call.
            Single.just(cachedGuestToken)
        }
    }

    /**
     * Wraps the credential removal so logout can run it as the first step of the concatenated
     * Completable.
     */
    private class RemoveCredentialsCallable(private val localDataSource: LocalDataSource) :
        Callable<Any> {

        @Throws(Exception::class)
        override fun call() = this.removeCredentials()

        private fun removeCredentials() = this.localDataSource.removeCredentials()
    }

    /**
     * Returns the lazily injected save user email use case.
     */
    private fun getSaveUserEmailUseCase(): EmailSaver = saveUserEmailUseCase.value
}
