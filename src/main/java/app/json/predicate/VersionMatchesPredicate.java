package app.json.predicate;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.urbanairship.json.JsonValue;
import com.urbanairship.json.b_2;
import com.urbanairship.json.e_2;
import com.urbanairship.util.n_2;

/**
 * Predicate that matches string values against a version matcher.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class VersionMatchesPredicate extends e_2 {

    private final n_2 matcher;

    public VersionMatchesPredicate(@NonNull n_2 matcher) {
        this.matcher = matcher;
    }

    @Override
    protected boolean a(@NonNull JsonValue value, boolean ignoreCase) {
        // Values failing v() are rejected before the matcher runs, so it only receives j();
        // ignoreCase is not consulted.
        return value.v() && matcher.apply(value.j());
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
        // Equality and hashing rest wholly on the matcher, so two predicates are equal exactly
        // when their matchers are.
        return matcher.equals(that.matcher);
    }

    @Override
    public int hashCode() {
        return matcher.hashCode();
    }

    @NonNull
    @Override
    public JsonValue i() {
        return b_2.u()
                .i("version_matches", matcher)
                .a()
                .i();
    }
}
