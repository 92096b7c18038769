/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-core): only the members this app calls. */
package com.urbanairship.json;

import app.json.predicate.ArrayContainsPredicate;
import app.json.predicate.EqualsPredicate;
import app.json.predicate.PresencePredicate;
import app.json.predicate.RangePredicate;
import app.json.predicate.VersionMatchesPredicate;

import com.urbanairship.util.n_2;

/**
 * Matches one JsonValue (the SDK's ValueMatcher). The concrete matchers are the app's own copies in
 * app.json.predicate; parse picks one from its JSON form.
 */
public abstract class e_2 implements c_2 {

    protected abstract boolean a(JsonValue value, boolean ignoreCase);

    public boolean apply(c_2 value) {
        return apply(value, false);
    }

    public boolean apply(c_2 value, boolean ignoreCase) {
        JsonValue json = value == null ? null : value.i();
        return a(json == null ? JsonValue.k : json, ignoreCase);
    }

    /** Reads a matcher from the map form that the matchers' i() write. */
    public static e_2 parse(JsonValue json) throws JsonException {
        b_2 map = json.x();
        if (map.j("equals")) {
            return new EqualsPredicate(map.n("equals"));
        }
        if (map.j("at_least") || map.j("at_most")) {
            Double atLeast = map.j("at_least") ? number(map.n("at_least")) : null;
            Double atMost = map.j("at_most") ? number(map.n("at_most")) : null;
            return new RangePredicate(atLeast, atMost);
        }
        if (map.j("is_present")) {
            JsonValue present = map.n("is_present");
            if (!present.isBoolean()) {
                throw new JsonException("Invalid is_present value: " + present);
            }
            return new PresencePredicate(present.getBoolean(false));
        }
        if (map.j("version_matches")) {
            return new VersionMatchesPredicate(n_2.a(map.n("version_matches").y()));
        }
        if (map.j("array_contains")) {
            Integer index = map.j("index") ? (int) number(map.n("index")).doubleValue() : null;
            return new ArrayContainsPredicate(d_2.d(map.n("array_contains")), index);
        }
        throw new JsonException("Unknown value matcher: " + json);
    }

    private static Double number(JsonValue value) throws JsonException {
        if (!value.u()) {
            throw new JsonException("Not a number: " + value);
        }
        return value.c(0.0);
    }

    @Override
    public String toString() {
        return i().toString();
    }
}
