package app.raldalix

import com.google.gson.annotations.SerializedName

/*Raldalix response object*/
data class RaldalixCaseEventResponse(
    @SerializedName("records")
    val records: List<RaldalixCaseEventRecordResponse>?
)
