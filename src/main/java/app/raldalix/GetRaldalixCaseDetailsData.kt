/*
 * Outer wrapper whose "data" key carries the case-details records; null when absent.
 */
package app.raldalix

import com.google.gson.annotations.SerializedName

data class GetRaldalixCaseDetailsData(
    @SerializedName("data") var data: GetRaldalixCaseDetailsResponse? = null
)
