/*
 * Implements the remote auth data source by passing guest-token and login calls to injected
 * services and logging how each one ends. The guest-token call is gated on connectivity first.
 * When offline, it logs, broadcasts a no-connectivity event and returns a failed Single without
 * calling the repository. Login is not gated.
 */
package app.auth

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.services.ContractorAssistController
import domain.Auth0Service
import domain.GuestTokenRepository
import domain.RemoteDataSource
import network.NetworkChecker
import com.auth0.android.result.Credentials
import guesttoken.GuestTokenData
import io.reactivex.rxjava3.core.Single
import java.net.ConnectException
import logging.Logger as CustomLoggingHandler

internal class AuthenticationRemoteDataSourceImpl(
    private val context: Context,
    private val auth0Service: Auth0Service,
    private val authenticationService: GuestTokenRepository,
    private val connectivity: NetworkChecker,
    private val contractorAssistController: ContractorAssistController,
    private val logger: CustomLoggingHandler,
) : RemoteDataSource {
    companion object {
        private val TAG = AuthenticationRemoteDataSourceImpl::class.java.simpleName
    }

    /**
     * Runs [block] only when a network is available; otherwise reports the missing connectivity
     * and fails with a [ConnectException].
     */
    private fun <T : Any> guardNetwork(block: () -> Single<T>): Single<T> = if (isNetworkAvailable()) block() else {
        logger.sendLog(CustomLoggingHandler.INFO, TAG, "No network available")
        contractorAssistController.triggerBroadCastNotNetworKConnectivityEvent()

        // The connectivity check runs when the Single is built, not when it is subscribed. A
        // ConnectException lets callers tell an offline failure apart from other errors.
        Single.error(ConnectException("No Internet Connection"))
    }

    private fun isNetworkAvailable(): Boolean = connectivity.isConnected(context)

    /**
     * The logging hooks only observe, so success values and errors reach the subscriber unchanged.
     */
    override fun getGuestToken(): Single<GuestTokenData> = guardNetwork {
        authenticationService.getGuestToken().doOnSuccess {
            logger.sendLog(CustomLoggingHandler.INFO, TAG, "getGuestToken/onSuccess")
        }.doOnError {
            logger.sendLog(CustomLoggingHandler.INFO, TAG, "getGuestToken/onError. ${it.message}")
        }
    }

    /**
     * Unlike getGuestToken, login skips the connectivity guard, so any offline failure comes from
     * auth0Service itself.
     */
    override fun login(activity: AppCompatActivity): Single<Credentials> =
        auth0Service.login(activity).doOnSuccess {
            logger.sendLog(CustomLoggingHandler.INFO, TAG, "login/onSuccess")
        }.doOnError {
            logger.sendLog(CustomLoggingHandler.INFO, TAG, "login/onError exception. ${it.message}")
        }
}
