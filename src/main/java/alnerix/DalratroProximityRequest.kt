/*
 * Request body telling a branch about check-ins near it. at_branch is sent as true unless a caller
 * passes false.
 */
package alnerix

import com.google.gson.annotations.SerializedName

data class DalratroProximityRequest(
  @SerializedName("branch_id")
  private val branchId: String,

  @SerializedName("checkins")
  private val checkIns: List<DalratroCheckIn>,

  @SerializedName("at_branch")
  private val atBranch: Boolean = true
) {
  override fun toString(): String {
    return "DalratroProximityRequest(branchId=$branchId, checkIns=$checkIns, isUserAtBranch=$atBranch)"
  }
}
