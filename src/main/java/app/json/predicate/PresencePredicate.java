package app.json.predicate;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.urbanairship.json.JsonValue;
import com.urbanairship.json.b_2;
import com.urbanairship.json.e_2;

/**
 * Predicate that matches if the value is present or not.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class PresencePredicate extends e_2 {

    private final boolean expectPresent;

    public PresencePredicate(boolean expectPresent) {
        this.expectPresent = expectPresent;
    }

    @Override
    protected boolean a(@NonNull JsonValue value, boolean ignoreCase) {
        // Matches exactly when t() is the opposite of expectPresent; ignoreCase has no effect.
        if (expectPresent) {
            return !value.t();
        } else {
            return value.t();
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
        // Equality depends only on the flag, so 1 and 0 keep hashCode consistent with equals.
        return expectPresent ? 1 : 0;
    }

    @NonNull
    @Override
    public JsonValue i() {
        return b_2.u()
                .i("is_present", expectPresent)
                .a()
                .i();
    }
}
