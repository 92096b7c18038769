/*
 * Matches only string JSON values, passing each one to an IvyVersionMatcher, and serializes that
 * matcher under "version_matches". The matcher is the only state held. equals and hashCode
 * delegate to it, so two predicates are equal exactly when their matchers are equal.
 */
package app.json.predicate;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.urbanairship.json.JsonValue;
import com.urbanairship.json.JsonMap;
import com.urbanairship.json.ValueMatcher;
import com.urbanairship.util.IvyVersionMatcher;

/**
 * Predicate that matches string values against a version matcher.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class VersionMatchesPredicate extends ValueMatcher {

    /**
     * Works out version matching from the string alone. The JSON value is never handed to it.
     */
    private final IvyVersionMatcher matcher;

    public VersionMatchesPredicate(@NonNull IvyVersionMatcher matcher) {
        this.matcher = matcher;
    }

    @Override
    protected boolean apply(@NonNull JsonValue value, boolean ignoreCase) {
        // Values failing isString() are rejected before the matcher runs, so it only receives getString();
        // ignoreCase is not consulted.
        return value.isString() && matcher.apply(value.getString());
    }

    @Override
    public boolean equals(@Nullable Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        VersionMatchesPredicate that = (VersionMatchesPredicate) object;
        // Equality depends entirely on IvyVersionMatcher.equals. The class check just above keeps
        // a matcher-equal object of another type from counting as equal.
        return matcher.equals(that.matcher);
    }

    @Override
    public int hashCode() {
        // Uses the matcher's hash, which matches equals delegating to the matcher.
        return matcher.hashCode();
    }

    @NonNull
    @Override
    public JsonValue toJsonValue() {
        return JsonMap.newBuilder()
                .put("version_matches", matcher)
                .build()
                .toJsonValue();
    }
}
