/*
 * AuthCallback whose failures are always AuthenticationException, so only the result type stays
 * generic.
 */
package auth.callback

import com.auth0.android.authentication.AuthenticationException

interface AuthenticationCallback<T> : AuthCallback<T, AuthenticationException>
