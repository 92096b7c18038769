/*
 * Room type converters that turn stored strings back into JSON maps, trigger predicates and raw
 * JSON values, and turn those objects back into JSON text. Each parse method maps null to null,
 * and on a JsonException it logs and returns null rather than throwing, so a corrupt column reads
 * back as null. Each serialize method maps null to null and otherwise stores the object's JSON
 * string form.
 */
package data.converters;

import androidx.annotation.RestrictTo;
import androidx.room.TypeConverter;

import com.urbanairship.Logger;
import com.urbanairship.json.JsonException;
import com.urbanairship.json.JsonValue;
import com.urbanairship.json.JsonMap;
import com.urbanairship.json.JsonPredicate;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class JsonTypeConverters {

    @TypeConverter
    public JsonMap parseJsonMap(String value) {
        if (value == null) {
            return null;
        }
        try {
            // The value must parse as JSON and then convert through optMap(); a parse failure is caught
            // below.
            return JsonValue.parseString(value).optMap();
        } catch (JsonException e) {
            Logger.error(e, "Unable to parse json value: " + value);
            return null;
        }
    }

    @TypeConverter
    public String serializeJsonMap(JsonMap value) {
        // A null map is stored as a null column rather than as the text of a JSON null, so
        // parseJsonMap reads it back as null.
        if (value == null) {
            return null;
        }
        return value.toJsonValue().toString();
    }

    @TypeConverter
    public JsonPredicate parseTriggerContext(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Parses the text and builds the context through JsonPredicate.parse; a JsonException from either
            // step is caught below.
            return JsonPredicate.parse(JsonValue.parseString(value));
        } catch (JsonException e) {
            Logger.error(e, "Unable to parse trigger context: " + value);
            return null;
        }
    }

    @TypeConverter
    public String serializeTriggerContext(JsonPredicate value) {
        if (value == null) {
            return null;
        }
        return value.toJsonValue().toString();
    }

    @TypeConverter
    public JsonValue parseJsonValue(String value) {
        if (value == null) {
            return null;
        }

        try {
            // Unlike parseJsonMap, the parsed value is returned as is, whatever JSON type it
            // holds.
            return JsonValue.parseString(value);
        } catch (JsonException e) {
            Logger.error(e, "Unable to parse json value: " + value);
            return null;
        }
    }

    @TypeConverter
    public String serializeJsonValue(JsonValue value) {
        return value == null ? null : value.toString();
    }
}
