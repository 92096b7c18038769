/*
 * Gson reads the JSON "data" object into order; a missing key leaves it null.
 */
package app.data;

import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.orders.ExpressOrder;

/**
 * Envelope of one express order.
 */
public class OrderResponse {

    @SerializedName("data")
    public ExpressOrder order;
}
