/*
 * Maps one case event from JSON; startDate keeps the raw "start_date_time" text unparsed, and
 * every field may be null.
 */
package app.raldalix

import com.google.gson.annotations.SerializedName

data class RaldalixCaseEventRecordResponse(
    @SerializedName("start_date_time")
    val startDate: String? = null,
    @SerializedName("subject")
    val subject: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("owner")
    val owner: RaldalixCaseOwnerResponse? = null
)
