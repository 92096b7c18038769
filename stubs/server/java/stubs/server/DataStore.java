package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in server (see StubServer): the data set of stubs/server/data, one JSON file a
 * collection, loaded once per server and then changed in memory by the endpoints.
 */
public final class DataStore {

    private final Map<String, JsonElement> collections = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);

    static DataStore load() {
        return new DataStore();
    }

    /** The collection of data/{name}.json, loaded on first use. */
    public synchronized JsonElement get(String name) {
        return collections.computeIfAbsent(name, DataStore::read);
    }

    public JsonArray array(String name) {
        return get(name).getAsJsonArray();
    }

    public JsonObject object(String name) {
        return get(name).getAsJsonObject();
    }

    /** A list kept in memory only (tokens issued, events logged), empty at start. */
    public synchronized JsonArray memory(String name) {
        return collections.computeIfAbsent(name, k -> new JsonArray()).getAsJsonArray();
    }

    /**
     * A collection as JSON text. Tests read the stand-in through text: Gson's types do not cross
     * Robolectric's class loaders.
     */
    public synchronized String json(String name) {
        return get(name).toString();
    }

    /**
     * Sets the member at the dot-separated path of an object collection to a JSON value given as
     * text ("null" removes it): a test's own call, such as a payment service told to approve.
     */
    public synchronized void put(String name, String path, String json) {
        JsonObject target = object(name);
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) target = target.getAsJsonObject(keys[i]);
        JsonElement value = JsonParser.parseString(json);
        if (value.isJsonNull()) target.remove(keys[keys.length - 1]);
        else target.add(keys[keys.length - 1], value);
    }

    /** Drops a collection: a data file is read afresh on next use, a memory list starts empty. */
    public synchronized void reset(String name) {
        collections.remove(name);
    }

    /** A fresh id for an item the app posts. */
    public String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    private static JsonElement read(String name) {
        try (InputStream in = DataStore.class.getResourceAsStream("/stubdata/" + name + ".json")) {
            if (in == null) throw new IllegalStateException("no data file " + name + ".json");
            return resolveDates(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final Pattern NOW = Pattern.compile("@now(?:([+-]\\d+)([dhm]))?(?:\\|(.+))?");

    /**
     * Dates in the data are written relative to the load time ("@now-3d", "@now+2h|yyyy-MM-dd"), so
     * that date filters such as "orders of the last month" keep finding them; the default format is
     * the API's ISO form in UTC.
     */
    static JsonElement resolveDates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) entry.setValue(resolveDates(entry.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) array.set(i, resolveDates(array.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = NOW.matcher(e.getAsString());
            if (m.matches()) {
                long minutes = m.group(1) == null ? 0 : Long.parseLong(m.group(1))
                        * (m.group(2).equals("d") ? 1440 : m.group(2).equals("h") ? 60 : 1);
                return new JsonPrimitive(format(new Date(System.currentTimeMillis() + minutes * 60_000L),
                        m.group(3) != null ? m.group(3) : ISO));
            }
        }
        return e;
    }

    public static final String ISO = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static String format(Date date, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    /** Reads a date the app sent or the data holds, in the usual ISO or plain forms; null if none fits. */
    public static Date parse(String text) {
        if (text == null) return null;
        String[] patterns = {ISO, "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "MM/dd/yyyy"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                f.setLenient(false);
                return f.parse(text.trim());
            } catch (ParseException ignored) {
                // next form
            }
        }
        return null;
    }
}
