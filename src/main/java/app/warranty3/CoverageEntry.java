/*
 * Gson model of one extended coverage entry in CoverageSummary; each field is filled from the JSON
 * key named in its annotation.
 */
package app.warranty3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CoverageEntry {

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
    @SerializedName("status")
    @Expose
    public String status;

    /**
     * Returns "" when coverage_type was absent or null.
     */
    public String getCoverageType() {
        return coverageType == null ? "" : coverageType;
    }

}
