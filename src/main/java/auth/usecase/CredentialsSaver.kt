package auth.usecase

import auth.credentials.Credentials

/**
 * Persists credentials received from a completed login.
 */
internal interface CredentialsSaver {
    fun saveCredentials(credentials: Credentials)
}
