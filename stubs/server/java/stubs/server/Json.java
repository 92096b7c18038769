package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * Part of the stand-in server (see StubServer): small helpers to read the app's requests and to
 * build answers from the data set.
 */
final class Json {

    static final Gson GSON = new Gson();

    private Json() {
    }

    /** An object from key, value pairs; values are turned into JSON as Gson does. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) o.add((String) pairs[i], tree(pairs[i + 1]));
        return o;
    }

    static JsonElement tree(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof JsonElement) return (JsonElement) value;
        return GSON.toJsonTree(value);
    }

    /** The usual envelope of the app's API: {"data": value}. */
    static JsonObject data(Object value) {
        return obj("data", value);
    }

    static JsonObject body(StubServer.Request request) {
        JsonElement e = request.json();
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static String str(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int integer(JsonObject o, String key, int fallback) {
        String s = str(o, key);
        try {
            return s == null || s.isBlank() ? fallback : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static double number(JsonObject o, String key, double fallback) {
        String s = str(o, key);
        try {
            return s == null || s.isBlank() ? fallback : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static boolean bool(JsonObject o, String key) {
        String s = str(o, key);
        return s != null && (s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("y"));
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) if (e.isJsonObject()) list.add(e.getAsJsonObject());
        return list;
    }

    static JsonArray toArray(List<? extends JsonElement> list) {
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return array;
    }

    static JsonArray filter(JsonArray array, Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonObject o : objects(array)) if (keep.test(o)) out.add(o);
        return out;
    }

    static JsonObject find(JsonArray array, String key, String value) {
        if (value == null) return null;
        for (JsonObject o : objects(array)) if (value.equalsIgnoreCase(str(o, key))) return o;
        return null;
    }

    static boolean remove(JsonArray array, JsonObject item) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) == item) {
                array.remove(i);
                return true;
            }
        }
        return false;
    }

    /** True when any of the keys holds text containing the query, ignoring case. */
    static boolean mentions(JsonObject o, String query, String... keys) {
        if (query == null || query.isBlank()) return true;
        String q = query.trim().toLowerCase(Locale.ROOT);
        for (String key : keys) {
            String v = str(o, key);
            if (v != null && v.toLowerCase(Locale.ROOT).contains(q)) return true;
        }
        return false;
    }

    /** Splits a list the app sent as "a,b", "[a, b]" or repeated parameters. */
    static List<String> list(List<String> values) {
        List<String> out = new ArrayList<>();
        for (String v : values) {
            if (v == null) continue;
            for (String part : v.replace("[", "").replace("]", "").split(",")) {
                if (!part.isBlank()) out.add(part.trim());
            }
        }
        return out;
    }

    static List<String> list(String value) {
        return value == null ? new ArrayList<>() : list(List.of(value));
    }

    static JsonArray limit(JsonArray array, int limit) {
        if (limit <= 0 || array.size() <= limit) return array;
        JsonArray out = new JsonArray();
        for (int i = 0; i < limit; i++) out.add(array.get(i));
        return out;
    }

    static JsonArray sorted(JsonArray array, Comparator<JsonObject> order) {
        List<JsonObject> list = objects(array);
        list.sort(order);
        return toArray(list);
    }

    /** Sets each key that is missing or null to the given default (fields the app reads unchecked). */
    static JsonObject defaults(JsonObject o, Object... pairs) {
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            String key = (String) pairs[i];
            if (!o.has(key) || o.get(key).isJsonNull()) o.add(key, tree(pairs[i + 1]));
        }
        return o;
    }

    /** Great-circle distance in meters, as the branch and inventory answers give it. */
    static int meters(double lat1, double lng1, double lat2, double lng2) {
        double r = 6_371_000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(2 * r * Math.asin(Math.sqrt(a)));
    }

    static StubServer.Reply error(int status, String message) {
        return StubServer.Reply.status(status, obj("error", message, "message", message));
    }
}
