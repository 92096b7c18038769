/*
 * Request body carrying a branch, a customer's unique id, a region code and the orders to cancel,
 * serialized by Gson under snake_case keys.
 */
package alnerix

import com.google.gson.annotations.SerializedName

data class CancelDalratroOrdersRequest(
    @SerializedName("branch_id")
    private val branchId: String,
    @SerializedName("customer_unique_id")
    private val customerUniqueId: String,
    @SerializedName("customer_orders")
    private val customerOrders: List<CustomerOrder>,
    @SerializedName("region_code")
    private val regionCode: String
)
