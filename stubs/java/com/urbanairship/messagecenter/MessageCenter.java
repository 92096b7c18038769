/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-message-center): only the members this app calls. */
package com.urbanairship.messagecenter;

/**
 * The message center: holds the inbox, in memory, for the running
 * application (a new application, as in a new process, starts with an empty inbox).
 */
public class MessageCenter {
    private static MessageCenter shared;
    private static Object application;

    private final Inbox inbox = new Inbox();

    /** The shared message center. */
    public static synchronized MessageCenter shared() {
        Object current = null;
        try {
            current = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            // no running application: keep the one inbox
        }
        if (shared == null || application != current) {
            // The real message center keeps its inbox in a database, so a new process still sees
            // earlier messages; here a new application starts empty until fetchMessages() returns.
            shared = new MessageCenter();
            application = current;
        }
        return shared;
    }

    /** The inbox. */
    public Inbox getInbox() {
        return inbox;
    }
}
