/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-message-center): only the members this app calls. */
package com.urbanairship.messagecenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The message center inbox, kept in memory, newest message first. With no push service here,
 * messages arrive only through add().
 */
public class Inbox {
    private final List<f_2> messages = new ArrayList<>();
    private final List<e_2> listeners = new CopyOnWriteArrayList<>();

    /** The number of unread messages. */
    public synchronized int n() {
        int unread = 0;
        for (f_2 message : messages) {
            if (!message.isRead()) {
                unread++;
            }
        }
        return unread;
    }

    /** Adds a listener told of every change. */
    public void c(e_2 listener) {
        listeners.add(listener);
    }

    public void removeListener(e_2 listener) {
        listeners.remove(listener);
    }

    public synchronized List<f_2> getMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized f_2 getMessage(String id) {
        for (f_2 message : messages) {
            if (message.l().equals(id)) {
                return message;
            }
        }
        return null;
    }

    /** Adds a message at the top, replacing one with the same id. */
    public void add(f_2 message) {
        synchronized (this) {
            messages.remove(getMessage(message.l()));
            messages.add(0, message);
        }
        notifyListeners();
    }

    public void markRead(Collection<String> ids) {
        synchronized (this) {
            for (f_2 message : messages) {
                if (ids.contains(message.l())) {
                    message.setRead(true);
                }
            }
        }
        notifyListeners();
    }

    public void delete(Collection<String> ids) {
        synchronized (this) {
            for (Iterator<f_2> it = messages.iterator(); it.hasNext(); ) {
                if (ids.contains(it.next().l())) {
                    it.remove();
                }
            }
        }
        notifyListeners();
    }

    private void notifyListeners() {
        for (e_2 listener : listeners) {
            listener.a();
        }
    }
}
