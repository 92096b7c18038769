package app.account.usecase

import app.common.Resource

/**
 * Wraps the boolean result in a Resource.
 */
interface EmailVerifier{
    fun verify(email: String): Resource<Boolean>
}
