/*
 * Contract for persisting the Credentials returned by an Auth0 login.
 */
package auth.usecase

import com.auth0.android.result.Credentials

interface CredentialsSaver {
    fun saveCredentials(credentials: Credentials)
}
