/*
 * Gson response wrapper whose top-level "data" holds the EmailValidation result.
 */
package data.validation;

import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.authentication.EmailValidation;

public class EmailValidationResponse {

    @SerializedName("data")
    public EmailValidation data;
}
