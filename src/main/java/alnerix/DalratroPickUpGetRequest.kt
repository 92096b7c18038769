/*
 * Request body for fetching pickup orders at a branch for one customer and a list of numeric
 * customer ids, from a minimum creation date.
 */
package alnerix

import com.google.gson.annotations.SerializedName

data class DalratroPickUpGetRequest(
    @SerializedName("branch_id")
    val branchId: String,
    @SerializedName("customer_unique_id")
    val customerEmail: String,
    @SerializedName("customers")
    val customerIds: List<Int>,
    @SerializedName("create_date_min")
    private val createDateMin: String,
    @SerializedName("region_code")
    private val regionCode: String?
)
