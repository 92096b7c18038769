/*
 * Wraps the task "records" list; it is null when the reply omits it.
 */
package app.raldalix

import com.google.gson.annotations.SerializedName

data class RaldalixCaseTaskResponse(
    @SerializedName("records") var records: MutableList<RaldalixCaseTaskRecordResponse>? = null
)
