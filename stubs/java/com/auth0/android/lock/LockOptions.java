// Stand-in for the Auth0 Lock SDK (com.auth0.android:lock), which no registry serves.
// Only the members this app calls; written from its callers.
package com.auth0.android.lock;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings a PasswordlessLock was built with.
 */
public class LockOptions {

    private boolean closable;
    private boolean hideMainScreenTitle;
    private final Map<String, Object> authenticationParameters = new HashMap<>();

    public boolean isClosable() {
        return closable;
    }

    public void setClosable(boolean closable) {
        this.closable = closable;
    }

    public boolean isHideMainScreenTitle() {
        return hideMainScreenTitle;
    }

    void setHideMainScreenTitle(boolean hideMainScreenTitle) {
        this.hideMainScreenTitle = hideMainScreenTitle;
    }

    public Map<String, Object> getAuthenticationParameters() {
        return authenticationParameters;
    }
}
