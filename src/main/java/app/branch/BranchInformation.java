/*
 * Gson model of a branch lookup response that reads the "branches" array into a list through a
 * getter and setter.
 */
package app.branch;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.branchInformation.DataBranchInformation;

import java.util.List;

/**
 * Branch lookup response: the branches found, nearest first.
 */
public class BranchInformation {

    @SerializedName("branches")
    @Expose
    private List<DataBranchInformation> branches;

    /**
     * Null when the response had no "branches" key, not an empty list.
     */
    public List<DataBranchInformation> getBranches() {
        return branches;
    }

    public void setBranches(List<DataBranchInformation> branches) {
        this.branches = branches;
    }
}
