/*
 * A Gson model of an error body; each ApiError may carry plain text fields plus nested Details and
 * Meta objects, and each of these is null when its key is absent.
 */
package network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Error body of the REST API: a list of errors, of which the screens read the first.
 */
public class ApiErrorResponse {

    @SerializedName("errors")
    public List<ApiError> errors;

    public static class ApiError {
        @SerializedName("code")
        public String code;
        @SerializedName("title")
        public String title;
        @SerializedName("detail")
        public String detail;
        @SerializedName("description")
        public String description;
        /**
         * details is an object, distinct from the detail string above.
         */
        @SerializedName("details")
        public Details details;
        @SerializedName("meta")
        public Meta meta;
    }

    /**
     * Validation messages, and the model numbers a serial number may belong to.
     */
    public static class Details {
        @SerializedName("messages")
        public List<String> messages;
        @SerializedName("models")
        public List<String> models;
    }

    /**
     * Choices offered with the error (such as model numbers to pick from).
     */
    public static class Meta {
        /**
         * Null when meta has no options key.
         */
        @SerializedName("options")
        public List<String> options;
    }
}
