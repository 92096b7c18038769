package auth.callback

import com.auth0.android.Auth0Exception

/**
 * Generic callback pair; exactly one of success or failure reports each result.
 */
interface AuthCallback<T, U : Auth0Exception> {
    fun onSuccess(value: T)
    fun onFailure(error: U)
}
