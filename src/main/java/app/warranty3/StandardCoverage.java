/*
 * Gson model of one standard coverage entry of CoverageSummary; beyond the shared type, dates and
 * description, it adds length, original-owner, install-after, brand and status strings.
 */
package app.warranty3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StandardCoverage {

    @SerializedName("coverage_type")
    @Expose
    public String coverageType;
    @SerializedName("start_date")
    @Expose
    public String startDate;
    @SerializedName("end_date")
    @Expose
    public String endDate;
    /**
     * coverage_length comes as a string, not a number, so any arithmetic on it needs parsing
     * first.
     */
    @SerializedName("coverage_length")
    @Expose
    public String coverageLength;
    @SerializedName("coverage_description")
    @Expose
    public String coverageDescription;
    @SerializedName("original_equipment_owner")
    @Expose
    public String originalEquipmentOwner;
    @SerializedName("installed_after_date")
    @Expose
    public String installedAfterDate;
    @SerializedName("brand")
    @Expose
    public String brand;
    @SerializedName("status")
    @Expose
    public String status;

    /**
     * Returns "" for an absent or null coverage_type.
     */
    public String getCoverageType() {
        return coverageType == null ? "" : coverageType;
    }

}
