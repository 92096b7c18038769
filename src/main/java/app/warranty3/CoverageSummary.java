/*
 * Gson model of a product's warranty coverages grouped by kind: the standard, extended and
 * registered lists are typed, the others are untyped.
 */
package app.warranty3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CoverageSummary {

    @SerializedName("standard")
    @Expose
    public List<StandardCoverage> standardCoverages = null;
    @SerializedName("extended")
    @Expose
    public List<CoverageEntry> extendedCoverages = null;
    /**
     * Untyped lists: Gson fills their elements with its generic maps, lists, strings, numbers or
     * booleans; each stays null when its key is absent.
     */
    @SerializedName("esa")
    @Expose
    public List<Object> esa = null;
    @SerializedName("cma")
    @Expose
    public List<Object> cma = null;
    @SerializedName("commercial")
    @Expose
    public List<Object> commercial = null;
    @SerializedName("residential")
    @Expose
    public List<Object> residential = null;
    @SerializedName("registered")
    @Expose
    public List<RegisteredCoverage> registeredCoverages = null;

}
