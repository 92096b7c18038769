/*
 * Gson request body for a usage report tied to a case; raldalixCaseId is serialized under the JSON
 * key salesforce_case_id.
 */
package app.usagetracking

import com.google.gson.annotations.SerializedName

data class UsageTrackingForSalesforceCaseIdRequestBody(
    @SerializedName("report_date")
    val reportDate : String,
    @SerializedName("usage_area")
    val usageArea : String,
    @SerializedName("usage_type")
    val usageType : String,
    @SerializedName("salesforce_case_id")
    val raldalixCaseId : String,
)
