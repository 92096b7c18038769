package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubs.server.Json.*;

/**
 * Part of the stand-in server (see StubServer): the push service's message center inbox (which the
 * Urban Airship stand-in asks), from data/inbox.json. A message without "named_user" goes to every
 * device; one with a named user only to the devices named so ("*": to every named device). Messages
 * read or deleted by a device's channel are kept so in the inbox's data (in memory).
 */
final class InboxEndpoints {

    private static final String BASE = "/airship/inbox/";

    private final StubServer server;

    private InboxEndpoints(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        InboxEndpoints i = new InboxEndpoints(server);
        server.on("GET", BASE + "messages", i::messages);
        server.on("POST", BASE + "read", r -> i.mark(r, "inbox_read"));
        server.on("POST", BASE + "delete", r -> i.mark(r, "inbox_deleted"));
    }

    private Object messages(StubServer.Request r) {
        String channel = r.query.get("channel_id");
        if (channel == null || channel.isBlank()) return error(400, "channel_id is required");
        String namedUser = r.query.get("named_user");
        JsonArray out = new JsonArray();
        synchronized (server.data) {
            for (JsonObject m : objects(server.data.object("inbox").getAsJsonArray("messages"))) {
                String to = str(m, "named_user");
                if (to != null && (namedUser == null || namedUser.isBlank() || !(to.equals("*") || to.equals(namedUser)))) continue;
                if (marked("inbox_deleted", channel, str(m, "id"))) continue;
                JsonObject message = obj("id", str(m, "id"), "title", str(m, "title"), "body", str(m, "body"), "sent", str(m, "sent"));
                message.addProperty("unread", !marked("inbox_read", channel, str(m, "id")));
                out.add(message);
            }
        }
        return obj("messages", out);
    }

    private boolean marked(String list, String channel, String id) {
        JsonArray marks = server.data.object("inbox").getAsJsonArray(list);
        for (JsonElement e : marks == null ? new JsonArray() : marks) {
            if (e.getAsString().equals(channel + "/" + id)) return true;
        }
        return false;
    }

    private Object mark(StubServer.Request r, String list) {
        JsonObject body = body(r);
        String channel = str(body, "channel_id");
        if (channel == null || channel.isBlank()) return error(400, "channel_id is required");
        synchronized (server.data) {
            JsonObject inbox = server.data.object("inbox");
            if (!inbox.has(list)) inbox.add(list, new JsonArray());
            for (JsonElement id : array(body, "message_ids")) {
                if (!marked(list, channel, id.getAsString())) inbox.getAsJsonArray(list).add(channel + "/" + id.getAsString());
            }
        }
        return obj("ok", true);
    }
}
