/*
 * Matches a JSON value against one stored expected value. Without ignoreCase this is plain
 * JsonValue equality; with it, matchValues walks lists and maps recursively so that strings nested
 * at any depth compare with case folded. apply sends the stored value in as the expected side.
 * equals, hashCode and toJsonValue all depend on that single value, so two predicates holding
 * equal expected values are interchangeable and both serialize to a map with one "equals" key.
 */
package app.json.predicate;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.urbanairship.json.JsonValue;
import com.urbanairship.json.JsonList;
import com.urbanairship.json.JsonMap;
import com.urbanairship.json.ValueMatcher;

import java.util.Map;

/**
 * Matches the equality of a {@link JsonValue}.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class EqualsPredicate extends ValueMatcher {

    private final JsonValue expected;

    public EqualsPredicate(@NonNull JsonValue expected) {
        this.expected = expected;
    }

    @Override
    protected boolean apply(@NonNull JsonValue value, boolean ignoreCase) {
        // Case folding is the only work done here that goes beyond a plain equals check, and it
        // happens only when ignoreCase is true.
        return matchValues(expected, value, ignoreCase);
    }

    @Override
    public boolean equals(@Nullable Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        EqualsPredicate that = (EqualsPredicate) object;

        return expected.equals(that.expected);

    }

    @Override
    public int hashCode() {
        return expected.hashCode();
    }

    @NonNull
    @Override
    public JsonValue toJsonValue() {
        return JsonMap.newBuilder()
                .put("equals", expected)
                .build()
                .toJsonValue();
    }

    /**
     * Compares two values, ignoring the case of string values when {@code ignoreCase} is set.
     */
    public boolean matchValues(@Nullable JsonValue expected,
                               @Nullable JsonValue actual,
                               boolean ignoreCase) {

        // Nulls on either side become JsonValue.NULL, so a null actual matches a null expected.
        if (expected == null) {
            expected = JsonValue.NULL;
        }

        if (actual == null) {
            actual = JsonValue.NULL;
        }

        // A plain equals call, so with ignoreCase false, ["A"] does not match ["a"], even when the
        // difference is nested inside a list or map.
        if (!ignoreCase) {
            return expected.equals(actual);
        }

        // Case insensitive equality for certain types
        if (expected.isString()) {
            if (!actual.isString()) {
                return false;
            }

            // Case is folded only for values passing isString(); other kinds below are matched
            // structurally or by equals.
            return expected.optString().equalsIgnoreCase(actual.getString());
        }

        if (expected.isJsonList()) {
            if (!actual.isJsonList()) {
                return false;
            }

            JsonList expectedArray = expected.optList();
            JsonList actualArray = actual.optList();

            // The sizes are checked first, so the index loop below can never read past the end of
            // actualArray. Order matters: with ignoreCase, ["A","b"] matches ["a","B"] but not
            // ["b","a"].
            if (expectedArray.size() != actualArray.size()) {
                return false;
            }

            for (int i = 0; i < expectedArray.size(); i++) {
                if (!matchValues(expectedArray.get(i), actualArray.get(i), ignoreCase)) {
                    return false;
                }
            }

            return true;
        }

        if (expected.isJsonMap()) {
            if (!actual.isJsonMap()) {
                return false;
            }

            JsonMap expectedMap = expected.optMap();
            JsonMap actualMap = actual.optMap();

            // Equal sizes, plus every expected key being present in actual, means the two key sets
            // are identical. An actual map with extra keys is therefore rejected.
            if (expectedMap.size() != actualMap.size()) {
                return false;
            }

            for (Map.Entry<String, JsonValue> entry : expectedMap) {
                if (!actualMap.containsKey(entry.getKey())) {
                    return false;
                }

                // Each nested value goes through matchValues again, so case folding also reaches
                // strings inside maps that are nested inside lists, and so on.
                if (!matchValues(actualMap.opt(entry.getKey()), entry.getValue(), ignoreCase)) {
                    return false;
                }
            }

            return true;
        }

        // Numbers, booleans and NULL reach this line and are compared by plain equals, even when
        // ignoreCase is set.
        return expected.equals(actual);
    }

}
