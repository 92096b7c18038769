/*
 * Matches a JSON value by whether isNull() holds, depending on one boolean flag, and serializes
 * that flag under "is_present". The flag is the whole state, so equals and hashCode compare only
 * that flag. Any two predicates built with the same flag are equal and produce the same JSON.
 */
package app.json.predicate;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.urbanairship.json.JsonValue;
import com.urbanairship.json.JsonMap;
import com.urbanairship.json.ValueMatcher;

/**
 * Predicate that matches if the value is present or not.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class PresencePredicate extends ValueMatcher {

    private final boolean expectPresent;

    public PresencePredicate(boolean expectPresent) {
        this.expectPresent = expectPresent;
    }

    @Override
    protected boolean apply(@NonNull JsonValue value, boolean ignoreCase) {
        // Matches exactly when isNull() is the opposite of expectPresent; ignoreCase has no effect.
        if (expectPresent) {
            return !value.isNull();
        } else {
            return value.isNull();
        }
    }

    @Override
    public boolean equals(@Nullable Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        PresencePredicate that = (PresencePredicate) object;
        return expectPresent == that.expectPresent;
    }

    @Override
    public int hashCode() {
        // There are only two possible hash values, 1 for expect-present and 0 otherwise, which
        // stays consistent with equals comparing the single flag.
        return expectPresent ? 1 : 0;
    }

    @NonNull
    @Override
    public JsonValue toJsonValue() {
        return JsonMap.newBuilder()
                .putOpt("is_present", expectPresent)
                .build()
                .toJsonValue();
    }
}
