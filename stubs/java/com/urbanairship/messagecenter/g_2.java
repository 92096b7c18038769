/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-message-center): only the members this app calls. */
package com.urbanairship.messagecenter;

/**
 * The message center (the SDK's MessageCenter): holds the inbox, in memory, for the running
 * application (a new application, as in a new process, starts with an empty inbox).
 */
public class g_2 {
    private static g_2 shared;
    private static Object application;

    private final Inbox inbox = new Inbox();

    /** The shared message center. */
    public static synchronized g_2 t() {
        Object current = null;
        try {
            current = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            // no running application: keep the one inbox
        }
        if (shared == null || application != current) {
            shared = new g_2();
            application = current;
        }
        return shared;
    }

    /** The inbox. */
    public Inbox o() {
        return inbox;
    }
}
