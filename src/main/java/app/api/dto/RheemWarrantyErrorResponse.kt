package app.api.dto

import com.google.gson.annotations.SerializedName

/**
 * The JSON "friendly_message" fills friendlyMessage, and "level_string" fills errorType. Mapping by these
 * property names would miss both keys.
 */
data class RheemWarrantyErrorResponse(
    @SerializedName("friendly_message")
    var friendlyMessage: String,
    @SerializedName("item_guid")
    var itemGuid: String?,
    @SerializedName("level_string")
    var errorType: String,
    @SerializedName("severity")
    var severityLevel: Int,
    @SerializedName("severity_string")
    var errorSeverity: String,
)
