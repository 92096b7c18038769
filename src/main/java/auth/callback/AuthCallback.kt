/*
 * Re-declares the Auth0 success and failure callbacks as a local callback type.
 */
package auth.callback

import com.auth0.android.Auth0Exception
import com.auth0.android.callback.Callback

interface AuthCallback<T, U : Auth0Exception> : Callback<T, U> {
    override fun onSuccess(value: T)
    override fun onFailure(error: U)
}
