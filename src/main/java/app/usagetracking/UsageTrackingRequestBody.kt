/*
 * Gson request body that sends report date, usage area and usage type under snake_case JSON keys.
 */
package app.usagetracking

import com.google.gson.annotations.SerializedName

data class UsageTrackingRequestBody(
    @SerializedName("report_date")
    val reportDate : String,
    @SerializedName("usage_area")
    val usageArea : String,
    @SerializedName("usage_type")
    val usageType : String,
)
