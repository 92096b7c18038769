/*
 * A Gson model; every field carries @Expose, so all four are read even by a Gson set to skip
 * fields without it.
 */
package locations;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The curbside pickup part of an express order: the pickup location's name, whether someone
 * already requested the pickup and who, and the error that blocks it, if any.
 */
public class LocationInfo {
    @Expose
    @SerializedName("name")
    public String locationName;

    @Expose
    @SerializedName("requested")
    public Boolean requested;

    @Expose
    @SerializedName("requestor")
    public String requestor;

    @Expose
    @SerializedName("error_message")
    public String errorMessage;

    public String name() {
        return locationName;
    }

    /** True when nothing blocks the pickup. */
    public boolean isValid() {
        // A null, empty or whitespace-only message such as "  " counts as valid.
        return errorMessage == null || errorMessage.trim().isEmpty();
    }
}
