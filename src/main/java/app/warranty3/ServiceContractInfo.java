/*
 * Gson model of a service contract: its cancel reason and its list of third-party plans.
 */
package app.warranty3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServiceContractInfo {

    @SerializedName("cancel_reason")
    @Expose
    public String cancelReason;
    /**
     * Stays null when plan_info is absent.
     */
    @SerializedName("plan_info")
    @Expose
    public List<ThirdPartyPlan> planInfo = null;

}
