/*
 * Gson fills message from the message key; nothing else is held.
 */
package orders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response of the express order review submission.
 */
public class ReviewResult {

    @Expose
    @SerializedName("message")
    public String message;
}
