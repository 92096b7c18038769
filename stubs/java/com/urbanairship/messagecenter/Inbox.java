/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-message-center): only the members this app calls. */
package com.urbanairship.messagecenter;

import android.os.Handler;
import android.os.Looper;

import com.urbanairship.UAirship;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The message center inbox, kept in memory, newest message first. fetchMessages() loads the
 * messages of this device's channel and named user from the push service (the stand-in server at
 * the AIRSHIP_BASE_URL setting, else PRODUCTION_BASE_URL); messages marked read or deleted are
 * reported back to it.
 */
public class Inbox {
    private final List<Message> messages = new ArrayList<>();
    private final List<InboxListener> listeners = new CopyOnWriteArrayList<>();

    /** The number of unread messages. */
    public synchronized int getUnreadCount() {
        int unread = 0;
        for (Message message : messages) {
            if (!message.isRead()) {
                unread++;
            }
        }
        return unread;
    }

    /** Adds a listener told of every change. */
    public void addListener(InboxListener listener) {
        listeners.add(listener);
    }

    public void removeListener(InboxListener listener) {
        listeners.remove(listener);
    }

    public synchronized List<Message> getMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized Message getMessage(String id) {
        for (Message message : messages) {
            if (message.getMessageId().equals(id)) {
                return message;
            }
        }
        return null;
    }

    /** Adds a message at the top, replacing one with the same id. */
    public void add(Message message) {
        synchronized (this) {
            messages.remove(getMessage(message.getMessageId()));
            messages.add(0, message);
        }
        notifyListeners();
    }

    /** Replaces the messages with the push service's, in the background; listeners are told. */
    public void fetchMessages() {
        final String base = serviceUrl();
        // With neither setting present nothing is fetched and listeners are not told, whereas the
        // real inbox always asks the Airship service for the messages.
        if (base == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String namedUser = UAirship.shared().getNamedUser().getId();
                    JSONArray list = new JSONObject(call(base + "airship/inbox/messages?channel_id=" + UAirship.shared().getChannel().getId()
                            + (namedUser == null ? "" : "&named_user=" + URLEncoder.encode(namedUser, "UTF-8")), null)).getJSONArray("messages");
                    List<Message> loaded = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject m = list.getJSONObject(i);
                        Message message = new Message(m.getString("id"), m.getString("title"), m.getString("body"));
                        message.setRead(!m.optBoolean("unread", true));
                        loaded.add(0, message);
                    }
                    synchronized (Inbox.this) {
                        messages.clear();
                        messages.addAll(loaded);
                    }
                    new Handler(Looper.getMainLooper()).post(Inbox.this::notifyListeners);
                } catch (Exception e) {
                    android.util.Log.w("Inbox", "fetchMessages: " + e);
                }
            }
        }, "inbox-fetch").start();
    }

    /** Tells the push service that the channel read or deleted the messages, in the background. */
    private void report(final String action, Collection<String> ids) {
        final String base = serviceUrl();
        if (base == null) {
            return;
        }
        final JSONArray messageIds = new JSONArray(ids);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject().put("channel_id", UAirship.shared().getChannel().getId()).put("message_ids", messageIds);
                    call(base + "airship/inbox/" + action, body.toString());
                } catch (Exception e) {
                    android.util.Log.w("Inbox", action + ": " + e);
                }
            }
        }, "inbox-" + action).start();
    }

    private static String serviceUrl() {
        for (String key : new String[]{"AIRSHIP_BASE_URL", "PRODUCTION_BASE_URL"}) {
            String value = System.getProperty(key, System.getenv(key));
            if (value != null && !value.isEmpty()) {
                return value.endsWith("/") ? value : value + "/";
            }
        }
        return null;
    }

    private static String call(String url, String body) throws java.io.IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() >= 300) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    public void markRead(Collection<String> ids) {
        synchronized (this) {
            for (Message message : messages) {
                if (ids.contains(message.getMessageId())) {
                    message.setRead(true);
                }
            }
        }
        report("read", ids);
        notifyListeners();
    }

    public void delete(Collection<String> ids) {
        synchronized (this) {
            for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
                if (ids.contains(it.next().getMessageId())) {
                    it.remove();
                }
            }
        }
        report("delete", ids);
        notifyListeners();
    }

    private void notifyListeners() {
        for (InboxListener listener : listeners) {
            listener.onInboxUpdated();
        }
    }
}
