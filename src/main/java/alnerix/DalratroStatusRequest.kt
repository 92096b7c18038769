/*
 * Request body asking for queue status at a branch, for a customer's unique id, numeric customer
 * ids and a region code.
 */
package alnerix

import com.google.gson.annotations.SerializedName

data class DalratroStatusRequest(
    @SerializedName("branch_id")
    private val branchId: String,
    @SerializedName("customers")
    private val customerIds: List<Int>,
    @SerializedName("region_code")
    private val regionCode: String,
    @SerializedName("customer_unique_id")
    private val customerUniqueId: String
)
