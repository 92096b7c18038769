/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-core): only the members this app calls. */
package com.urbanairship.push;

import android.content.SharedPreferences;

/**
 * The named user the channel is associated with, kept in the SDK's preferences.
 */
public class NamedUser {
    private static final String ID = "com.urbanairship.nameduser.NAMED_USER_ID";

    private final SharedPreferences preferences;

    public NamedUser(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** The named user id, or null. */
    public String getId() {
        return preferences.getString(ID, null);
    }

    void setId(String id) {
        preferences.edit().putString(ID, id).apply();
    }
}
