package app.json.predicate;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.urbanairship.json.JsonValue;
import com.urbanairship.json.a_2;
import com.urbanairship.json.b_2;
import com.urbanairship.json.d_2;
import com.urbanairship.json.e_2;

/**
 * A {@link e_2} that matches if any element of an array
 * matches a {@link d_2} or, optionally, a particular index matches
 * the condition.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ArrayContainsPredicate extends e_2 {

    private final d_2 elementPredicate;
    private final Integer index;

    /**
     * Default constructor.
     *
     * @param elementPredicate The element predicate.
     * @param index The index to match the predicate.
     */
    public ArrayContainsPredicate(@NonNull d_2 elementPredicate, @Nullable Integer index) {
        this.elementPredicate = elementPredicate;
        this.index = index;
    }

    @Override
    protected boolean a(@NonNull JsonValue value, boolean ignoreCase) {
        // Values for which q() is false never match, whatever the index or element predicate.
        if (!value.q()) {
            return false;
        }

        a_2 array = value.w();
        //if index isn't null, then compare by index
        if (index != null) {
            // A negative or past-the-end index yields false before j() is reached; e.g. with size
            // 3, index 3 is rejected.
            return index >= 0 && index < array.size()
                    && elementPredicate.apply(array.j(index));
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
    public JsonValue i() {
        return b_2.u()
                .i("array_contains", elementPredicate)
                .i("index", index)
                .a()
                .i();
    }

}
