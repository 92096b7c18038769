/*
 * Gson puts the JSON data object into result, which is null when that key is absent.
 */
package notifications;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of a notification subscription answer.
 */
public class OrderActionsResponse {

    @SerializedName("data")
    public OrderActionsResult result;
}
