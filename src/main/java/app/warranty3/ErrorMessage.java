/*
 * Gson fills code and message from the JSON keys of the same names.
 */
package app.warranty3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One error message of a warranty response (entitlement lookups and sales orders).
 */
public class ErrorMessage {

    @SerializedName("code")
    @Expose
    public String code;
    @SerializedName("message")
    @Expose
    public String message;

    /**
     * Returns the raw field, so null when the key is absent.
     */
    public String getMessage() {
        return message;
    }
}
