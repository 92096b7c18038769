package app.json.predicate;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.urbanairship.json.JsonValue;
import com.urbanairship.json.JsonList;
import com.urbanairship.json.JsonMap;
import com.urbanairship.json.JsonPredicate;
import com.urbanairship.json.ValueMatcher;

/**
 * A {@link ValueMatcher} that matches if any element of an array
 * matches a {@link JsonPredicate} or, optionally, a particular index matches
 * the condition.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ArrayContainsPredicate extends ValueMatcher {

    private final JsonPredicate elementPredicate;
    private final Integer index;

    /**
     * Default constructor.
     *
     * @param elementPredicate The element predicate.
     * @param index The index to match the predicate.
     */
    public ArrayContainsPredicate(@NonNull JsonPredicate elementPredicate, @Nullable Integer index) {
        this.elementPredicate = elementPredicate;
        this.index = index;
    }

    @Override
    protected boolean apply(@NonNull JsonValue value, boolean ignoreCase) {
        // Values for which isJsonList() is false never match, whatever the index or element predicate.
        if (!value.isJsonList()) {
            return false;
        }

        JsonList array = value.optList();
        //if index isn't null, then compare by index
        if (index != null) {
            // A negative or past-the-end index yields false before get() is reached; e.g. with size
            // 3, index 3 is rejected.
            return index >= 0 && index < array.size()
                    && elementPredicate.apply(array.get(index));
        }

        // Without an index, the first matching member ends the scan; an empty collection matches
        // nothing.
        for (JsonValue member : array) {
            if (elementPredicate.apply(member)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean equals(@Nullable Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        ArrayContainsPredicate that = (ArrayContainsPredicate) object;
        // A null index equals only another null index, in step with hashCode mapping null to 0.
        if (index != null ? !index.equals(that.index) : that.index != null) {
            return false;
        }
        return elementPredicate.equals(that.elementPredicate);
    }

    @Override
    public int hashCode() {
        int result = index != null ? index.hashCode() : 0;
        result = 31 * result + elementPredicate.hashCode();
        return result;
    }

    @NonNull
    @Override
    public JsonValue toJsonValue() {
        return JsonMap.newBuilder()
                .put("array_contains", elementPredicate)
                .putOpt("index", index)
                .build()
                .toJsonValue();
    }

}
