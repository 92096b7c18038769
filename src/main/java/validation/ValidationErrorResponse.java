/*
 * Gson model of an error body: a list of errors, each holding details that carry one part_number.
 */
package validation;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A 422 reply of the parts-list search: the model matched several parts, listed in the first
 * error's details.
 */
public class ValidationErrorResponse {
    /**
     * When the key is absent the list stays empty, because Gson keeps field initialisers when it
     * can use the no-argument constructor. An explicit JSON null still yields null.
     */
    @SerializedName("errors")
    public List<ValidationError> errors = new ArrayList<>();

    public static class ValidationError {
        @SerializedName("detail")
        public List<Detail> details = new ArrayList<>();
    }

    public static class Detail {
        @SerializedName("part_number")
        public String partNumber;
    }
}
