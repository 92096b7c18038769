/*
 * Request body for fetching cases. The customers and start date are strings and the limit is an
 * Int. Only regionCode may be null.
 */
package app.raldalix

import com.google.gson.annotations.SerializedName

data class GetRaldalixCasesRequestBody(
    @SerializedName("customers")
    val customers: String,
    @SerializedName("limit")
    val limit: Int,
    @SerializedName("start_date")
    val startDate: String,
    @SerializedName("region_code")
    val regionCode: String?
)
