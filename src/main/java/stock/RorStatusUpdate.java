/*
 * A single-field Gson body that sends the status string under the key status.
 */
package stock;

import com.google.gson.annotations.SerializedName;

/**
 * The new status of a replenishment order request.
 */
public class RorStatusUpdate {

    @SerializedName("status")
    public String status;
}
