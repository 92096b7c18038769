/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-core): only the members this app calls. */
package com.urbanairship.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An immutable JSON value: null, a string, a number, a boolean, a list (JsonList) or a map (JsonMap).
 */
public class JsonValue implements JsonSerializable {

    /** The JSON null value. */
    public static final JsonValue NULL = new JsonValue(null);

    private final Object value;

    private JsonValue(Object value) {
        this.value = value;
    }

    /** Parses JSON text; null or empty text gives the null value. */
    public static JsonValue parseString(String json) throws JsonException {
        if (json == null || json.isEmpty()) {
            return NULL;
        }
        try {
            return wrap(new JSONTokener(json).nextValue());
        } catch (JSONException e) {
            throw new JsonException("Unable to parse string", e);
        }
    }

    /** Wraps a Java value (JSON types, collections, maps, arrays of them) as a JsonValue. */
    public static JsonValue wrap(Object object) throws JsonException {
        if (object == null || object == JSONObject.NULL) {
            return NULL;
        }
        if (object instanceof JsonValue) {
            return (JsonValue) object;
        }
        if (object instanceof JsonList || object instanceof JsonMap) {
            return new JsonValue(object);
        }
        if (object instanceof JsonSerializable) {
            JsonValue json = ((JsonSerializable) object).toJsonValue();
            return json == null ? NULL : json;
        }
        if (object instanceof String || object instanceof Boolean || object instanceof Integer
                || object instanceof Long || object instanceof Character) {
            return new JsonValue(object instanceof Character ? object.toString() : object);
        }
        if (object instanceof Number) {
            double d = ((Number) object).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                throw new JsonException("Invalid number: " + object);
            }
            return new JsonValue(object instanceof Double ? object : d);
        }
        if (object instanceof JSONArray) {
            JSONArray array = (JSONArray) object;
            List<JsonValue> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(wrap(array.opt(i)));
            }
            return new JsonValue(new JsonList(list));
        }
        if (object instanceof JSONObject) {
            JSONObject json = (JSONObject) object;
            Map<String, JsonValue> map = new LinkedHashMap<>();
            java.util.Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, wrap(json.opt(key)));
            }
            return new JsonValue(new JsonMap(map));
        }
        if (object instanceof Collection) {
            List<JsonValue> list = new ArrayList<>();
            for (Object item : (Collection<?>) object) {
                list.add(wrap(item));
            }
            return new JsonValue(new JsonList(list));
        }
        if (object instanceof Map) {
            Map<String, JsonValue> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                map.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
            }
            return new JsonValue(new JsonMap(map));
        }
        if (object.getClass().isArray()) {
            List<JsonValue> list = new ArrayList<>();
            int length = java.lang.reflect.Array.getLength(object);
            for (int i = 0; i < length; i++) {
                list.add(wrap(java.lang.reflect.Array.get(object, i)));
            }
            return new JsonValue(new JsonList(list));
        }
        throw new JsonException("Illegal object: " + object);
    }

    /** Like wrap, but gives the null value instead of throwing. */
    public static JsonValue wrapOpt(Object object) {
        try {
            return wrap(object);
        } catch (JsonException e) {
            return NULL;
        }
    }

    /** True for a list. */
    public boolean isJsonList() {
        return value instanceof JsonList;
    }

    /** True for a map. */
    public boolean isJsonMap() {
        return value instanceof JsonMap;
    }

    /** True for the null value. */
    public boolean isNull() {
        return value == null;
    }

    /** True for a number. */
    public boolean isNumber() {
        return value instanceof Number;
    }

    /** True for a string. */
    public boolean isString() {
        return value instanceof String;
    }

    /** The list, or an empty list for any other kind. */
    public JsonList optList() {
        return isJsonList() ? (JsonList) value : new JsonList(null);
    }

    /** The map, or an empty map for any other kind. */
    public JsonMap optMap() {
        return isJsonMap() ? (JsonMap) value : new JsonMap(null);
    }

    /** The string, or "" for any other kind. */
    public String optString() {
        return isString() ? (String) value : "";
    }

    /** The string, or null for any other kind. */
    public String getString() {
        return isString() ? (String) value : null;
    }

    /** The number as a double, or the default for any other kind. */
    public double getDouble(double defaultValue) {
        return isNumber() ? ((Number) value).doubleValue() : defaultValue;
    }

    public boolean isBoolean() {
        return value instanceof Boolean;
    }

    public boolean getBoolean(boolean defaultValue) {
        return isBoolean() ? (Boolean) value : defaultValue;
    }

    @Override
    public JsonValue toJsonValue() {
        return this;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof JsonValue)) {
            return false;
        }
        Object other = ((JsonValue) object).value;
        if (value == null) {
            return other == null;
        }
        if (value instanceof Number && other instanceof Number) {
            if (isWhole(value) && isWhole(other)) {
                return ((Number) value).longValue() == ((Number) other).longValue();
            }
            return Double.compare(((Number) value).doubleValue(), ((Number) other).doubleValue()) == 0;
        }
        return value.equals(other);
    }

    private static boolean isWhole(Object number) {
        return number instanceof Integer || number instanceof Long;
    }

    @Override
    public int hashCode() {
        if (value == null) {
            return 17;
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) ? Long.hashCode((long) d) : Double.hashCode(d);
        }
        return value.hashCode();
    }

    /** The JSON text of this value. */
    @Override
    public String toString() {
        if (value == null) {
            return "null";
        }
        try {
            if (value instanceof String) {
                return JSONObject.quote((String) value);
            }
            if (value instanceof Number) {
                return JSONObject.numberToString((Number) value);
            }
            if (value instanceof Boolean) {
                return value.toString();
            }
            JSONStringer stringer = new JSONStringer();
            write(stringer);
            return stringer.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    void write(JSONStringer stringer) throws JSONException {
        if (value == null) {
            stringer.value(JSONObject.NULL);
        } else if (value instanceof JsonList) {
            stringer.array();
            for (JsonValue item : (JsonList) value) {
                item.write(stringer);
            }
            stringer.endArray();
        } else if (value instanceof JsonMap) {
            stringer.object();
            for (Map.Entry<String, JsonValue> entry : (JsonMap) value) {
                stringer.key(entry.getKey());
                entry.getValue().write(stringer);
            }
            stringer.endObject();
        } else {
            stringer.value(value);
        }
    }
}
