/*
 * Gson wrapper whose JSON "data" field holds the added comment's response.
 */
package app.raldalix

import com.google.gson.annotations.SerializedName

data class AddCommentData(
    @SerializedName("data")
    val comment: AddCommentResponse? = null
)
