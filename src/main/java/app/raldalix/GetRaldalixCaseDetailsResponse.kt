/*
 * Holds the case-details "records" list; it is null, not empty, when the key is missing.
 */
package app.raldalix

import com.google.gson.annotations.SerializedName

data class GetRaldalixCaseDetailsResponse(
    @SerializedName("records") var records: MutableList<RaldalixCaseResponse>? = null
)
