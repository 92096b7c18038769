/*
 * Gson model of one third-party plan in ServiceContractInfo.planInfo, with its plan identifiers,
 * coverage dates and nested contract details.
 */
package app.warranty3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ThirdPartyPlan {

    @SerializedName("plan_name")
    @Expose
    public String planName;
    @SerializedName("plan_number")
    @Expose
    public String planNumber;
    @SerializedName("plan_type")
    @Expose
    public String planType;
    @SerializedName("third_party_contract_number")
    @Expose
    public String thirdPartyContractNumber;
    @SerializedName("coverage_start_date")
    @Expose
    public String coverageStartDate;
    @SerializedName("coverage_end_date")
    @Expose
    public String coverageEndDate;
    /**
     * A nested ProductRegistration object; null when contract_info is absent.
     */
    @SerializedName("contract_info")
    @Expose
    public ProductRegistration contractInfo;

}
