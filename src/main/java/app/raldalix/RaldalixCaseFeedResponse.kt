package app.raldalix

import com.google.gson.annotations.SerializedName

/* @param records this refers to the collection of case comments
*/
data class RaldalixCaseFeedResponse(
    @SerializedName("records")
    val records: List<RaldalixCaseFeedRecordResponse>?
)
