/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-message-center): only the members this app calls. */
package com.urbanairship.messagecenter;

/**
 * The message center (the SDK's MessageCenter): holds the inbox.
 */
public class g_2 {
    private static final g_2 shared = new g_2();

    private final Inbox inbox = new Inbox();

    /** The shared message center. */
    public static g_2 t() {
        return shared;
    }

    /** The inbox. */
    public Inbox o() {
        return inbox;
    }
}
