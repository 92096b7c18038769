package app.json.predicate;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.urbanairship.json.JsonValue;
import com.urbanairship.json.a_2;
import com.urbanairship.json.b_2;
import com.urbanairship.json.e_2;

import java.util.Map;

/**
 * Matches the equality of a {@link JsonValue}.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class EqualsPredicate extends e_2 {

    private final JsonValue expected;

    /**
     * The expected value is kept as given; ignoreCase only changes how matchValues compares it.
     */
    public EqualsPredicate(@NonNull JsonValue expected) {
        this.expected = expected;
    }

    @Override
    protected boolean a(@NonNull JsonValue value, boolean ignoreCase) {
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
    public JsonValue i() {
        return b_2.u()
                .i("equals", expected)
                .a()
                .i();
    }

    /**
     * Compares two values, ignoring the case of string values when {@code ignoreCase} is set.
     */
    public boolean matchValues(@Nullable JsonValue expected,
                               @Nullable JsonValue actual,
                               boolean ignoreCase) {

        // Nulls on either side become JsonValue.k, so a null actual matches a null expected.
        if (expected == null) {
            expected = JsonValue.k;
        }

        if (actual == null) {
            actual = JsonValue.k;
        }

        // Without ignoreCase the whole comparison, nested values included, is plain equals.
        if (!ignoreCase) {
            return expected.equals(actual);
        }

        // Case insensitive equality for certain types
        if (expected.v()) {
            if (!actual.v()) {
                return false;
            }

            // Case is folded only for values passing v(); other kinds below are matched
            // structurally or by equals.
            return expected.y().equalsIgnoreCase(actual.j());
        }

        if (expected.q()) {
            if (!actual.q()) {
                return false;
            }

            a_2 expectedArray = expected.w();
            a_2 actualArray = actual.w();

            // Lengths must agree, then elements are compared pairwise in order, so [a, b] does not
            // match [b, a].
            if (expectedArray.size() != actualArray.size()) {
                return false;
            }

            for (int i = 0; i < expectedArray.size(); i++) {
                if (!matchValues(expectedArray.j(i), actualArray.j(i), ignoreCase)) {
                    return false;
                }
            }

            return true;
        }

        if (expected.r()) {
            if (!actual.r()) {
                return false;
            }

            b_2 expectedMap = expected.x();
            b_2 actualMap = actual.x();

            // Equal sizes plus every expected key present in actualMap make the key sets
            // identical; values are then compared recursively with the same ignoreCase.
            if (expectedMap.size() != actualMap.size()) {
                return false;
            }

            for (Map.Entry<String, JsonValue> entry : expectedMap) {
                if (!actualMap.j(entry.getKey())) {
                    return false;
                }

                if (!matchValues(actualMap.n(entry.getKey()), entry.getValue(), ignoreCase)) {
                    return false;
                }
            }

            return true;
        }

        // Any other kind falls back to equals even when ignoreCase is set.
        return expected.equals(actual);
    }

}
