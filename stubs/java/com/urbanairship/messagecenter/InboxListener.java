/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-message-center): only the members this app calls. */
package com.urbanairship.messagecenter;

/**
 * Told when the inbox changes.
 */
public interface InboxListener {
    void onInboxUpdated();
}
