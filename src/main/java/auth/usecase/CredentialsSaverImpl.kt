/*
 * Saves the credentials to the session state first and then stores null as the customer info, in
 * that order, on every call.
 */
package auth.usecase

import app.data.BaseViewModel
import com.auth0.android.result.Credentials
import auth.session.SessionState

internal class CredentialsSaverImpl(
    private val authenticationRepository: SessionState,
    private val userRepository: BaseViewModel
) : CredentialsSaver {
    override fun saveCredentials(credentials: Credentials) {
        authenticationRepository.run {
            saveCredentials(credentials)
        }
        userRepository.storeCustomerInfo(null)
    }
}
