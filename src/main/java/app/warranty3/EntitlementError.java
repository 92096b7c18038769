/*
 * Gson model of the error message the entitlement response carries under its "included" key.
 */
package app.warranty3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EntitlementError {

    @SerializedName("entitlementErrorMessage")
    @Expose
    public String entitlementErrorMessage;

}
