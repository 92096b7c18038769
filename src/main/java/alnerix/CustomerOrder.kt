/*
 * Pairs a customer id with an order id, serialized by Gson under snake_case keys.
 */
package alnerix

import com.google.gson.annotations.SerializedName

data class CustomerOrder(
    @SerializedName("customer_id")
    private val customerId: String,
    @SerializedName("order_id")
    private val orderId: String
)
