package app.raldalix

import com.google.gson.annotations.SerializedName

/*Represents a comment in the case feed
* @param feedId This is the id of the comment
* @param description This is the text of the comment
*@param user This return details of the user who created the comment
* */
data class RaldalixCaseFeedRecordResponse(
    @SerializedName("id")
    val feedId: String?,
    @SerializedName("body")
    val description: String?,
    @SerializedName("created_by")
    val user: FeedUserResponse,
    @SerializedName("created_date")
    val createdDate: String?
)
