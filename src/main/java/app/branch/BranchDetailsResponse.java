/*
 * Gson maps the response's "data" object onto branch; without that key the field stays null.
 */
package app.branch;

import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.branchInformation.DataBranchInformation;

/**
 * Answer to a branch lookup by id: the branch.
 */
public class BranchDetailsResponse {

    @SerializedName("data")
    public DataBranchInformation branch;
}
