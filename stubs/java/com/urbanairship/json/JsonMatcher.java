/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-core): only the members this app calls. */
package com.urbanairship.json;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies a value matcher to the value found under a key, inside the maps named by the scope.
 */
public class JsonMatcher implements c_2 {
    private final String key;
    private final List<String> scope;
    private final e_2 matcher;
    private final boolean ignoreCase;

    public JsonMatcher(String key, List<String> scope, e_2 matcher, boolean ignoreCase) {
        this.key = key;
        this.scope = scope == null ? new ArrayList<String>() : new ArrayList<>(scope);
        this.matcher = matcher;
        this.ignoreCase = ignoreCase;
    }

    public boolean apply(c_2 value) {
        JsonValue json = value == null ? JsonValue.k : value.i();
        for (String step : scope) {
            json = json.x().n(step);
        }
        if (key != null) {
            json = json.x().n(key);
        }
        return matcher.apply(json, ignoreCase);
    }

    public static JsonMatcher parse(JsonValue json) throws JsonException {
        if (!json.r()) {
            throw new JsonException("Invalid matcher: " + json);
        }
        b_2 map = json.x();
        List<String> scope = new ArrayList<>();
        JsonValue scopeValue = map.n("scope");
        if (scopeValue.v()) {
            scope.add(scopeValue.j());
        } else {
            for (JsonValue step : scopeValue.w()) {
                scope.add(step.y());
            }
        }
        String key = map.n("key").j();
        JsonValue ignoreCase = map.n("ignore_case");
        return new JsonMatcher(key, scope, e_2.parse(map.n("value")), ignoreCase.getBoolean(false));
    }

    @Override
    public JsonValue i() {
        return b_2.u()
                .i("key", key)
                .i("scope", scope.isEmpty() ? null : scope)
                .i("value", matcher)
                .i("ignore_case", ignoreCase ? Boolean.TRUE : null)
                .a()
                .i();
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
        return i().hashCode();
    }
}
