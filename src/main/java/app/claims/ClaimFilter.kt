/*
 * Holds claim filter criteria under snake_case Gson names: a from/to date pair, three
 * FilterFieldDescriptorData selections, raw search text, a branch and an account number.
 */
package app.claims

import com.google.gson.annotations.SerializedName
import com.selveno.domain.models.branchInformation.DataBranchInformation

/**
 * Every field is a nullable var with no default, so callers must pass null for each unset
 * criterion.
 */
data class ClaimFilter (
    @SerializedName("from_date")
    var fromDate:String?,
    @SerializedName("to_date")
    var toDate:String?,
    @SerializedName("failed_part_to_return")
     var failedPartToReturn: FilterFieldDescriptorData?,
    @SerializedName("claim_status")
     var claimStatus: FilterFieldDescriptorData?,
    @SerializedName("search_term")
     var searchTerm: FilterFieldDescriptorData?,
    @SerializedName("to_search")
     var toSearch:String?,
    @SerializedName("branch")
     var branch: DataBranchInformation?,
    @SerializedName("account")
     var account:Int?
)
