/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-core): only the members this app calls. */
package com.urbanairship.json;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An immutable JSON map, built through newBuilder().
 */
public class JsonMap implements Iterable<Map.Entry<String, JsonValue>>, JsonSerializable {

    private final Map<String, JsonValue> map;

    public JsonMap(Map<String, JsonValue> map) {
        this.map = map == null ? new LinkedHashMap<String, JsonValue>() : new LinkedHashMap<>(map);
    }

    /** A new builder. */
    public static Builder newBuilder() {
        return new Builder();
    }

    public int size() {
        return map.size();
    }

    /** True when the key is present. */
    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    /** The value under the key, or the null value when absent. */
    public JsonValue opt(String key) {
        JsonValue value = map.get(key);
        return value == null ? JsonValue.NULL : value;
    }

    public Map<String, JsonValue> getMap() {
        return Collections.unmodifiableMap(map);
    }

    @Override
    public Iterator<Map.Entry<String, JsonValue>> iterator() {
        return getMap().entrySet().iterator();
    }

    @Override
    public JsonValue toJsonValue() {
        return JsonValue.wrapOpt(this);
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof JsonMap && map.equals(((JsonMap) object).map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        return toJsonValue().toString();
    }

    public static class Builder {
        private final Map<String, JsonValue> map = new LinkedHashMap<>();

        /** Puts a serializable value; a null value removes the key. */
        public Builder put(String key, JsonSerializable value) {
            if (value == null || value.toJsonValue() == null || value.toJsonValue().isNull()) {
                map.remove(key);
            } else {
                map.put(key, value.toJsonValue());
            }
            return this;
        }

        /** Puts any JSON-compatible value; null (or a value that can't be wrapped) is skipped. */
        public Builder putOpt(String key, Object value) {
            return put(key, JsonValue.wrapOpt(value));
        }

        /** Builds the map. */
        public JsonMap build() {
            return new JsonMap(map);
        }
    }
}
