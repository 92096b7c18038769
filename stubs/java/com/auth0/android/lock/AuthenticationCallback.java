// Stand-in for the Auth0 Lock SDK (com.auth0.android:lock), which no registry serves.
// Only the members this app calls; written from its callers.
package com.auth0.android.lock;

import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.result.Credentials;

/**
 * Receives the outcome of a Lock sign-in: credentials, or an error (a cancel is an error whose
 * isCanceled() is true).
 */
public abstract class AuthenticationCallback {

    public abstract void onAuthentication(Credentials credentials);

    public abstract void onError(AuthenticationException error);
}
