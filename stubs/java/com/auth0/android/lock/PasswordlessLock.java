// Stand-in for the Auth0 Lock SDK (com.auth0.android:lock), which no registry serves.
// Only the members this app calls; written from its callers. The passwordless Lock screen is a
// sign-in service UI and is not rebuilt here: newIntent() reports a cancel to the callback and
// returns an intent that opens the calling screen again without the employee query, so the user
// lands on the Auth0 hosted login that the app already runs through the real Auth0 SDK.
package com.auth0.android.lock;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationException;

import java.util.Map;

public class PasswordlessLock {

    private final Auth0 account;
    private final AuthenticationCallback callback;
    private final LockOptions options;
    private boolean destroyed;

    private PasswordlessLock(Auth0 account, AuthenticationCallback callback, LockOptions options) {
        this.account = account;
        this.callback = callback;
        this.options = options;
    }

    public static Builder newBuilder(Auth0 account, AuthenticationCallback callback) {
        return new Builder(account, callback);
    }

    public LockOptions getOptions() {
        return options;
    }

    public Intent newIntent(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) {
                callback.onError(new AuthenticationException(
                        AuthenticationException.ERROR_VALUE_AUTHENTICATION_CANCELED,
                        "Passwordless Lock is not available; use the hosted login"));
            }
        });
        return new Intent(context, context.getClass());
    }

    public void onDestroy(Context context) {
        destroyed = true;
    }

    public static class Builder {
        private final Auth0 account;
        private final AuthenticationCallback callback;
        private final LockOptions options = new LockOptions();

        Builder(Auth0 account, AuthenticationCallback callback) {
            this.account = account;
            this.callback = callback;
        }

        public Builder withAuthenticationParameters(Map<String, ?> parameters) {
            options.getAuthenticationParameters().putAll(parameters);
            return this;
        }

        public Builder hideMainScreenTitle(boolean hideMainScreenTitle) {
            options.setHideMainScreenTitle(hideMainScreenTitle);
            return this;
        }

        public PasswordlessLock build(Context context) {
            return new PasswordlessLock(account, callback, options);
        }
    }
}
