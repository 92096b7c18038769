/*
 * Gson fills the one field from the data key; data() returns it, or null when the key is absent.
 */
package network

import alnerix.DalratroPickupResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Response of the curbside orders and check-in calls: the orders with their notification types.
 */
data class ApiResponse(
    @SerializedName("data")
    @Expose
    var dalratroPickupResponse: DalratroPickupResponse? = null
) {
    fun data(): DalratroPickupResponse? = dalratroPickupResponse
}
