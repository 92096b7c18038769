/*
 * Parses the response's JSON "id" into salesforceId, which stays null when absent.
 */
package app.raldalix

import com.google.gson.annotations.SerializedName

data class AddCommentResponse(
    @SerializedName("id")
    val salesforceId: String? = null
)
