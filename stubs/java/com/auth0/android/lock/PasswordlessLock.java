// Stand-in for the Auth0 Lock SDK (com.auth0.android:lock), which no registry serves.
// Only the members this app calls; written from its callers. newIntent() opens the Lock's
// passwordless screen (a plain stand-in, PasswordlessLockActivity), which signs in with an email
// and one-time code through Auth0's authentication API and reports to this Lock's callback.
package com.auth0.android.lock;

import android.content.Context;
import android.content.Intent;

import com.auth0.android.Auth0;

import java.util.Map;

public class PasswordlessLock {

    private final Auth0 account;
    private final AuthenticationCallback callback;
    private final LockOptions options;
    private boolean destroyed;
    /** The Lock whose screen is open (the real Lock hands its screen the options by intent). */
    static PasswordlessLock showing;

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
        showing = this;
        return new Intent(context, PasswordlessLockActivity.class);
    }

    Auth0 getAccount() {
        return account;
    }

    /** The screen's outcome reaches the app, unless the app has let this Lock go. */
    AuthenticationCallback getCallback() {
        return destroyed ? null : callback;
    }

    /**
     * In this stub this only sets a flag that silences the callback, whereas the real Lock
     * unregisters here the broadcast receiver it registered when it was built.
     */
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
