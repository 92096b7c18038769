/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-core): only the members this app calls. */
package com.urbanairship.json;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An immutable JSON map (the SDK's JsonMap), built through u().
 */
public class b_2 implements Iterable<Map.Entry<String, JsonValue>>, c_2 {

    private final Map<String, JsonValue> map;

    public b_2(Map<String, JsonValue> map) {
        this.map = map == null ? new LinkedHashMap<String, JsonValue>() : new LinkedHashMap<>(map);
    }

    /** A new builder. */
    public static Builder u() {
        return new Builder();
    }

    public int size() {
        return map.size();
    }

    /** True when the key is present. */
    public boolean j(String key) {
        return map.containsKey(key);
    }

    /** The value under the key, or the null value when absent. */
    public JsonValue n(String key) {
        JsonValue value = map.get(key);
        return value == null ? JsonValue.k : value;
    }

    public Map<String, JsonValue> getMap() {
        return Collections.unmodifiableMap(map);
    }

    @Override
    public Iterator<Map.Entry<String, JsonValue>> iterator() {
        return getMap().entrySet().iterator();
    }

    @Override
    public JsonValue i() {
        return JsonValue.wrapOpt(this);
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof b_2 && map.equals(((b_2) object).map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        return i().toString();
    }

    public static class Builder {
        private final Map<String, JsonValue> map = new LinkedHashMap<>();

        /** Puts a serializable value; a null value removes the key. */
        public Builder i(String key, c_2 value) {
            if (value == null || value.i() == null || value.i().t()) {
                map.remove(key);
            } else {
                map.put(key, value.i());
            }
            return this;
        }

        /** Puts any JSON-compatible value; null (or a value that can't be wrapped) is skipped. */
        public Builder i(String key, Object value) {
            return i(key, (c_2) JsonValue.wrapOpt(value));
        }

        /** Builds the map. */
        public b_2 a() {
            return new b_2(map);
        }
    }
}
