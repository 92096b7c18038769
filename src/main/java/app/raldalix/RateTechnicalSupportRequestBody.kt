/*
 * Request body for a support rating. The Int rating is sent under "feedback", and comment may be
 * null.
 */
package app.raldalix

import com.google.gson.annotations.SerializedName

data class RateTechnicalSupportRequestBody(
    @SerializedName("feedback") val rating: Int,
    @SerializedName("salesforce_id") val salesforceCaseId: String,
    @SerializedName("comment") val comment: String?
)
