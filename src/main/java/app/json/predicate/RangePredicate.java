/*
 * Checks that a JSON number lies within an optional inclusive lower and upper bound, and writes
 * the bounds as at_least and at_most. apply tests the lower bound first, then the upper bound, and
 * skips any bound that is null. Example: with bounds 1.0 and 5.0, the number 5.0 matches, 5.5
 * fails, and the string "3" fails because isNumber() is false for it.
 */
package app.json.predicate;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.urbanairship.json.JsonValue;
import com.urbanairship.json.JsonMap;
import com.urbanairship.json.ValueMatcher;

/**
 * Predicate that matches based on the range of the number.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class RangePredicate extends ValueMatcher {

    /**
     * Both bounds are inclusive. Only a value strictly below atLeast, or strictly above atMost, is
     * rejected; for example, 1.0 passes an atLeast of 1.0.
     */
    @Nullable private final Double atLeast;
    @Nullable private final Double atMost;

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public RangePredicate(@Nullable Double atLeast, @Nullable Double atMost) {
        this.atLeast = atLeast;
        this.atMost = atMost;
    }

    @Override
    protected boolean apply(@NonNull JsonValue value, boolean ignoreCase) {
        if (atLeast != null) {
            // A value that is not a number is rejected here before getDouble's 0.0 default can be
            // compared. Without that check, a string would pass an atLeast of -1.0.
            if (!value.isNumber() || value.getDouble(0.0) < atLeast) {
                return false;
            }
        }

        // A null bound is unchecked, so with both null every value matches; a set bound requires
        // isNumber() to hold.
        return atMost == null || (value.isNumber() && !(value.getDouble(0.0) > atMost));
    }

    @Override
    public boolean equals(@Nullable Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        RangePredicate that = (RangePredicate) object;
        // Each bound compares equal only if both are null or both hold equal Double values.
        if (atLeast != null ? !atLeast.equals(that.atLeast) : that.atLeast != null) {
            return false;
        }
        return atMost != null ? atMost.equals(that.atMost) : that.atMost == null;
    }

    @Override
    public int hashCode() {
        // Combines the two bounds with the usual 31 multiplier, using 0 for a null bound, so
        // predicates that are equal also hash alike.
        int result = atLeast != null ? atLeast.hashCode() : 0;
        result = 31 * result + (atMost != null ? atMost.hashCode() : 0);
        return result;
    }

    @NonNull
    @Override
    public JsonValue toJsonValue() {
        return JsonMap.newBuilder()
                .putOpt("at_least", atLeast)
                .putOpt("at_most", atMost)
                .build()
                .toJsonValue();
    }
}
