package app.raldalix

import com.google.gson.annotations.SerializedName

/**
 * Asks for one case's details by its Salesforce id.
 */
data class RaldalixDetailsRequestBody(
    @SerializedName("salesforce_id")
    val salesforceCaseId: String
)
