/*
 * Contract for types that render themselves into a non-null JsonValue.
 */
package data.converters;

import androidx.annotation.NonNull;

import com.urbanairship.json.JsonValue;

public interface JsonSerializable {
    @NonNull
    JsonValue toJsonValue();
}
