/*
 * Gson model of one registered coverage entry of CoverageSummary, with the same keys as
 * CoverageEntry minus status.
 */
package app.warranty3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegisteredCoverage {

    @SerializedName("coverage_type")
    @Expose
    public String coverageType;
    @SerializedName("start_date")
    @Expose
    public String startDate;
    @SerializedName("end_date")
    @Expose
    public String endDate;
    @SerializedName("coverage_description")
    @Expose
    public String coverageDescription;

    /**
     * Returns "" for an absent or null coverage_type.
     */
    public String getCoverageType() {
        return coverageType == null ? "" : coverageType;
    }

}
