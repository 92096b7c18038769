/*
 * Gson fills the two nested objects, and either one is null when its key is missing from the JSON.
 * The boxed Integer fields also stay null rather than 0, so readers must check each level before
 * unboxing.
 */
package stock;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a manual pick: the list item the pick created or changed (its id under
 * quantity.value) and the order it was added to.
 */
public class ManualPickResponse {

    @SerializedName("quantity")
    public Quantity quantity;

    @SerializedName("response")
    public Response response;

    public static class Quantity {
        /** The id of the list item that now holds the picked quantity. */
        @SerializedName("value")
        public Integer value;
    }

    public static class Response {
        @SerializedName("order_id")
        public Integer orderId;
    }
}
