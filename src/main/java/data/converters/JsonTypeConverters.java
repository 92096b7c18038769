package data.converters;

import androidx.annotation.RestrictTo;
import androidx.room.TypeConverter;

import com.urbanairship.e_2;
import com.urbanairship.json.JsonException;
import com.urbanairship.json.JsonValue;
import com.urbanairship.json.b_2;
import com.urbanairship.json.d_2;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class JsonTypeConverters {

    @TypeConverter
    public b_2 parseJsonMap(String value) {
        if (value == null) {
            return null;
        }
        try {
            // The value must parse as JSON and then convert through x(); a parse failure is caught
            // below.
            return JsonValue.z(value).x();
        } catch (JsonException e) {
            e_2.e(e, "Unable to parse json value: " + value);
            return null;
        }
    }

    @TypeConverter
    public String serializeJsonMap(b_2 value) {
        if (value == null) {
            return null;
        }
        // Written as the string form of the map's JsonValue, which parseJsonMap can read back.
        return value.i().toString();
    }

    @TypeConverter
    public d_2 parseTriggerContext(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Parses the text and builds the context through d_2.d; a JsonException from either
            // step is caught below.
            return d_2.d(JsonValue.z(value));
        } catch (JsonException e) {
            e_2.e(e, "Unable to parse trigger context: " + value);
            return null;
        }
    }

    @TypeConverter
    public String serializeTriggerContext(d_2 value) {
        if (value == null) {
            return null;
        }
        return value.i().toString();
    }

    @TypeConverter
    public JsonValue parseJsonValue(String value) {
        if (value == null) {
            return null;
        }

        try {
            return JsonValue.z(value);
        } catch (JsonException e) {
            e_2.e(e, "Unable to parse json value: " + value);
            return null;
        }
    }

    @TypeConverter
    public String serializeJsonValue(JsonValue value) {
        return value == null ? null : value.toString();
    }
}
