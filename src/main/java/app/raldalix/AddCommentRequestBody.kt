/*
 * Gson-serialized body for adding a comment to a case; every field is required and maps to a
 * snake_case JSON key.
 */
package app.raldalix

import com.google.gson.annotations.SerializedName

data class AddCommentRequestBody(
    @SerializedName("salesforce_id")
    val salesforceId: String,
    @SerializedName("case_number")
    val caseNumber: String,
    @SerializedName("comment")
    val comment: String,
    @SerializedName("first_name")
    val firstName: String,
    @SerializedName("last_name")
    val lastName: String
)
