/*
 * Forwards each boolean result, unchanged, to the session state as its authenticated flag,
 * overwriting whatever flag was set before.
 */
package auth.usecase

import app.account.usecase.BooleanCallback
import auth.session.SessionState

internal class AuthFlagSetter(
    private val authenticationRepository: SessionState
) : BooleanCallback {
    override fun onResult(result: Boolean) {
        authenticationRepository.run {
            setAuthenticated(result)
        }
    }
}
