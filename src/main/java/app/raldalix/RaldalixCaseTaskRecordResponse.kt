/*
 * One task record holding a subject, description and activity date, plus a nested owner name;
 * every field is nullable.
 */
package app.raldalix

import com.google.gson.annotations.SerializedName

data class RaldalixCaseTaskRecordResponse(
    @SerializedName("subject") val subject: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("activity_date") val activityDate: String? = null,
    @SerializedName("owner") val owner: OwnerData? = null
)
