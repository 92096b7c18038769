/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-core): only the members this app calls. */
package com.urbanairship.json;

import app.json.predicate.ArrayContainsPredicate;
import app.json.predicate.EqualsPredicate;
import app.json.predicate.PresencePredicate;
import app.json.predicate.RangePredicate;
import app.json.predicate.VersionMatchesPredicate;

import com.urbanairship.util.IvyVersionMatcher;

/**
 * Matches one JsonValue. The concrete matchers are the app's own copies in
 * app.json.predicate; parse picks one from its JSON form.
 */
public abstract class ValueMatcher implements JsonSerializable {

    protected abstract boolean apply(JsonValue value, boolean ignoreCase);

    public boolean apply(JsonSerializable value) {
        return apply(value, false);
    }

    public boolean apply(JsonSerializable value, boolean ignoreCase) {
        JsonValue json = value == null ? null : value.toJsonValue();
        return apply(json == null ? JsonValue.NULL : json, ignoreCase);
    }

    /** Reads a matcher from the map form that the matchers' toJsonValue() write. */
    public static ValueMatcher parse(JsonValue json) throws JsonException {
        JsonMap map = json.optMap();
        if (map.containsKey("equals")) {
            return new EqualsPredicate(map.opt("equals"));
        }
        if (map.containsKey("at_least") || map.containsKey("at_most")) {
            Double atLeast = map.containsKey("at_least") ? number(map.opt("at_least")) : null;
            Double atMost = map.containsKey("at_most") ? number(map.opt("at_most")) : null;
            return new RangePredicate(atLeast, atMost);
        }
        if (map.containsKey("is_present")) {
            JsonValue present = map.opt("is_present");
            if (!present.isBoolean()) {
                throw new JsonException("Invalid is_present value: " + present);
            }
            return new PresencePredicate(present.getBoolean(false));
        }
        if (map.containsKey("version_matches")) {
            return new VersionMatchesPredicate(IvyVersionMatcher.newMatcher(map.opt("version_matches").optString()));
        }
        if (map.containsKey("array_contains")) {
            Integer index = map.containsKey("index") ? (int) number(map.opt("index")).doubleValue() : null;
            return new ArrayContainsPredicate(JsonPredicate.parse(map.opt("array_contains")), index);
        }
        throw new JsonException("Unknown value matcher: " + json);
    }

    private static Double number(JsonValue value) throws JsonException {
        if (!value.isNumber()) {
            throw new JsonException("Not a number: " + value);
        }
        return value.getDouble(0.0);
    }

    @Override
    public String toString() {
        return toJsonValue().toString();
    }
}
