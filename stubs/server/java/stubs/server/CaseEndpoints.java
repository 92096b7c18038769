package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import static stubs.server.Json.*;

/**
 * Part of the stand-in server (see StubServer): the tech-support cases (RaldalixApiService), from
 * data/cases.json, changed in memory: a created case comes back in the case list, comments, images
 * and ratings are kept on it.
 */
final class CaseEndpoints {

    private static final String BASE = "/apps/contractor_assist/v1/raldalix/";
    /** Salesforce's date-time form ("2026-12-11T09:30:00.000+0000"), which the app's case mapper reads. */
    private static final String SALESFORCE_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private final StubServer server;

    private CaseEndpoints(StubServer server) {
        this.server = server;
    }

    /** The cases as the data set holds them now (a test may reset them). */
    private JsonArray cases() {
        return server.data.array("cases");
    }

    static void register(StubServer server) {
        CaseEndpoints c = new CaseEndpoints(server);
        server.on("POST", BASE + "cases", c.locked(c::list));
        server.on("POST", BASE + "case", c.locked(c::create));
        server.on("POST", BASE + "case/details", c.locked(c::details));
        server.on("POST", BASE + "case/feedback", c.locked(c::rate));
        server.on("POST", BASE + "case/comment", c.locked(c::comment));
        server.on("POST", BASE + "case/images", c.locked(c::upload));
        server.on("POST", BASE + "case/document", c.locked(c::document));
    }

    private StubServer.Handler locked(StubServer.Handler handler) {
        return r -> {
            synchronized (this) {
                return handler.handle(r);
            }
        };
    }

    private JsonObject byId(String salesforceId) {
        return find(cases(), "id", salesforceId);
    }

    private static JsonObject view(JsonObject c) {
        JsonObject v = c.deepCopy();
        v.remove("account");
        return v;
    }

    private Object list(StubServer.Request r) {
        JsonObject q = body(r);
        List<String> accounts = Json.list(str(q, "customers"));
        Date start = DataStore.parse(str(q, "start_date"));
        JsonArray out = new JsonArray();
        for (JsonObject c : objects(cases())) {
            if (!accounts.isEmpty() && !accounts.contains(str(c, "account"))) continue;
            Date created = DataStore.parse(str(c, "created_date"));
            if (start != null && created != null && created.before(start)) continue;
            out.add(view(c));
        }
        out = sorted(out, Comparator.comparing((JsonObject o) -> String.valueOf(str(o, "created_date"))).reversed());
        return data(obj("records", limit(out, integer(q, "limit", 0))));
    }

    private Object create(StubServer.Request r) {
        JsonObject q = body(r);
        for (String key : new String[]{"email_address", "comment", "phone_number", "erp_account_number"}) {
            if (str(q, key) == null || str(q, key).isBlank()) return error(400, key + " is required");
        }
        String id = "5003x" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        int number = 41300 + Integer.parseInt(server.data.nextId()) % 1000;
        cases().add(obj("id", id, "case_number", String.format(Locale.US, "%08d", number), "account", str(q, "erp_account_number"),
                "model_number__c", str(q, "model_no"), "serial_number__c", str(q, "serial_no"), "created_date", DataStore.format(new Date(), SALESFORCE_DATE),
                "rating__c", null, "status", "New", "description", str(q, "comment"), "owner", obj("name", "Support queue"),
                "events", obj("records", new JsonArray()), "feeds", obj("records", new JsonArray()),
                "content_document_links", obj("records", new JsonArray()), "tasks", obj("records", new JsonArray()),
                "smagicinteract__sms_history__r", obj("records", new JsonArray()), "contact", obj("first_name", str(q, "first_name"),
                        "last_name", str(q, "last_name"), "email", str(q, "email_address"), "phone", str(q, "phone_number"))));
        return data(obj("salesforce_case", obj("id", id, "success", true)));
    }

    private Object details(StubServer.Request r) {
        JsonObject c = byId(str(body(r), "salesforce_id"));
        if (c == null) return error(404, "no case " + str(body(r), "salesforce_id"));
        return data(obj("records", toArray(List.of(view(c)))));
    }

    private Object rate(StubServer.Request r) {
        JsonObject q = body(r);
        JsonObject c = byId(str(q, "salesforce_id"));
        if (c == null) return error(404, "no case " + str(q, "salesforce_id"));
        int rating = integer(q, "feedback", 0);
        if (rating < 1 || rating > 5) return error(400, "feedback must be 1 to 5");
        c.addProperty("rating__c", (double) rating);
        if (str(q, "comment") != null && !str(q, "comment").isBlank()) addFeed(c, str(q, "comment"), "Rating");
        return data(obj("id", str(c, "id"), "rating", rating));
    }

    private String addFeed(JsonObject c, String body, String by) {
        String id = "0D5x" + server.data.nextId();
        JsonArray feeds = array(c.getAsJsonObject("feeds"), "records");
        feeds.add(obj("id", id, "body", body, "created_by", obj("name", by), "created_date", DataStore.format(new Date(), SALESFORCE_DATE)));
        c.add("feeds", obj("records", feeds));
        return id;
    }

    private Object comment(StubServer.Request r) {
        JsonObject q = body(r);
        JsonObject c = byId(str(q, "salesforce_id"));
        if (c == null) return error(404, "no case " + str(q, "salesforce_id"));
        if (str(q, "comment") == null || str(q, "comment").isBlank()) return error(400, "comment is required");
        return data(obj("id", addFeed(c, str(q, "comment"), (str(q, "first_name") + " " + str(q, "last_name")).trim())));
    }

    private Object upload(StubServer.Request r) {
        JsonObject q = body(r);
        JsonObject c = byId(str(q, "salesforce_id"));
        if (c == null) return error(404, "no case " + str(q, "salesforce_id"));
        JsonArray links = array(c.getAsJsonObject("content_document_links"), "records");
        JsonArray out = new JsonArray();
        for (JsonObject file : objects(array(q, "files"))) {
            byte[] bytes;
            // the app sends URL-safe Base64 without padding; kept in the standard alphabet
            String base64 = String.valueOf(str(file, "file_base64")).replaceAll("\\s", "").replace('-', '+').replace('_', '/');
            try {
                bytes = Base64.getDecoder().decode(base64);
            } catch (IllegalArgumentException e) {
                return error(400, "file_base64 is not base64");
            }
            String id = "069x" + server.data.nextId();
            String type = str(file, "file_type") == null ? "JPG" : str(file, "file_type").toUpperCase(Locale.ROOT);
            links.add(obj("content_document_id", id, "content_document", obj("title", "image_" + id + "." + type.toLowerCase(Locale.ROOT), "file_type", type),
                    "thumbnail_base64", base64));
            String url = server.baseUrl() + "sfc/servlet.shepherd/document/download/" + id;
            out.add(obj("download_url", url, "content_size", bytes.length, "preview_url", url + "?preview=1"));
        }
        c.add("content_document_links", obj("records", links));
        return data(out);
    }

    private Object document(StubServer.Request r) {
        JsonObject q = body(r);
        for (JsonObject c : objects(cases())) {
            for (JsonObject link : objects(array(c.getAsJsonObject("content_document_links"), "records"))) {
                if (!String.valueOf(str(q, "object_id")).equals(str(link, "content_document_id"))) continue;
                String base64 = String.valueOf(str(link, "thumbnail_base64"));
                String type = str(link.getAsJsonObject("content_document"), "file_type");
                if (bool(q, "base_64_format")) return new StubServer.Reply(200, "text/plain", base64.getBytes(StandardCharsets.UTF_8));
                String contentType = "PDF".equalsIgnoreCase(type) ? "application/pdf" : "PNG".equalsIgnoreCase(type) ? "image/png" : "image/jpeg";
                return new StubServer.Reply(200, contentType, Base64.getDecoder().decode(base64));
            }
        }
        return error(404, "no document " + str(q, "object_id"));
    }
}
