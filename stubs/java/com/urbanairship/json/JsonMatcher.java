/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-core): only the members this app calls. */
package com.urbanairship.json;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies a value matcher to the value found under a key, inside the maps named by the scope.
 */
public class JsonMatcher implements JsonSerializable {
    private final String key;
    private final List<String> scope;
    private final ValueMatcher matcher;
    private final boolean ignoreCase;

    public JsonMatcher(String key, List<String> scope, ValueMatcher matcher, boolean ignoreCase) {
        this.key = key;
        this.scope = scope == null ? new ArrayList<String>() : new ArrayList<>(scope);
        this.matcher = matcher;
        this.ignoreCase = ignoreCase;
    }

    public boolean apply(JsonSerializable value) {
        JsonValue json = value == null ? JsonValue.NULL : value.toJsonValue();
        for (String step : scope) {
            json = json.optMap().opt(step);
        }
        if (key != null) {
            json = json.optMap().opt(key);
        }
        return matcher.apply(json, ignoreCase);
    }

    public static JsonMatcher parse(JsonValue json) throws JsonException {
        if (!json.isJsonMap()) {
            throw new JsonException("Invalid matcher: " + json);
        }
        JsonMap map = json.optMap();
        List<String> scope = new ArrayList<>();
        JsonValue scopeValue = map.opt("scope");
        if (scopeValue.isString()) {
            scope.add(scopeValue.getString());
        } else {
            for (JsonValue step : scopeValue.optList()) {
                scope.add(step.optString());
            }
        }
        String key = map.opt("key").getString();
        JsonValue ignoreCase = map.opt("ignore_case");
        return new JsonMatcher(key, scope, ValueMatcher.parse(map.opt("value")), ignoreCase.getBoolean(false));
    }

    @Override
    public JsonValue toJsonValue() {
        return JsonMap.newBuilder()
                .putOpt("key", key)
                .putOpt("scope", scope.isEmpty() ? null : scope)
                .put("value", matcher)
                .putOpt("ignore_case", ignoreCase ? Boolean.TRUE : null)
                .build()
                .toJsonValue();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof JsonMatcher)) {
            return false;
        }
        JsonMatcher that = (JsonMatcher) object;
        return ignoreCase == that.ignoreCase && (key == null ? that.key == null : key.equals(that.key))
                && scope.equals(that.scope) && matcher.equals(that.matcher);
    }

    @Override
    public int hashCode() {
        return toJsonValue().hashCode();
    }
}
