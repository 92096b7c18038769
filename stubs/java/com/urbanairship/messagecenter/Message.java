/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-message-center): only the members this app calls. */
package com.urbanairship.messagecenter;

/**
 * A message of the inbox.
 */
public class Message {
    private final String id;
    private final String title;
    private final String body;
    private boolean read;

    public Message(String id, String title, String body) {
        this.id = id;
        this.title = title;
        this.body = body;
    }

    /** The message id. */
    public String getMessageId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public boolean isRead() {
        return read;
    }

    void setRead(boolean read) {
        this.read = read;
    }

    /** The title, as the inbox list shows it. */
    @Override
    public String toString() {
        return title;
    }
}
