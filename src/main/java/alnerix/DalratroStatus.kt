/*
 * Holds the check-in status parsed from the "data" field, with orders as a second name for it.
 * Reading either one before the field is set throws, so isActive tests isInitialized first and
 * answers false in that case.
 */
package alnerix

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Check-in status response: the user's curbside orders and the queue state.
 */
class DalratroStatus {
    @SerializedName("data")
    @Expose
    lateinit var queue: DalratroStatusData

    /**
     * The same status data, under the name the status view model reads.
     */
    val orders: DalratroStatusData
        get() = queue

    /**
     * True while the user has curbside orders in the queue.
     */
    val isActive: Boolean
        get() = ::queue.isInitialized && queue.dalratroCardOrders.isNotEmpty()
}
