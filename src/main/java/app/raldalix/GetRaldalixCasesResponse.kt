/*
 * Holds the case-list records; it is null when the reply has no "records" key.
 */
package app.raldalix

import com.google.gson.annotations.SerializedName

data class GetRaldalixCasesResponse(
    @SerializedName("records")
    val records: MutableList<RaldalixCaseResponse>? = null
)
