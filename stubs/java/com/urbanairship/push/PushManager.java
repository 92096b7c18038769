/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-core): only the members this app calls. */
package com.urbanairship.push;

/**
 * Push registration. No push provider is present in this stand-in, so there is never a push token.
 */
public class PushManager {
    private final NamedUser namedUser;

    public PushManager(NamedUser namedUser) {
        this.namedUser = namedUser;
    }

    /** Associates the channel with the named user. */
    public void p(String namedUserId) {
        namedUser.setId(namedUserId);
    }

    /** The push token: null, as no push provider registers one here. */
    public String getPushToken() {
        return null;
    }
}
