/*
 * Gson model of queue status data: the customer's card orders plus a QueueStatus. The orders and
 * inactivity properties are read-only views of the two lateinit fields. Reading either one, or
 * comparing or printing the object, throws before both fields are set.
 */
package alnerix

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DalratroStatusData {
    @SerializedName("orders")
    @Expose
    lateinit var dalratroCardOrders: List<DalratroCardOrder>

    @SerializedName("queue_status")
    @Expose
    lateinit var queueStatus: QueueStatus

    val orders: List<DalratroCardOrder>
        get() = dalratroCardOrders

    val inactivity: QueueStatus
        get() = queueStatus

    /**
     * Order list compared element by element via DalratroCardOrder.equals, so nested details count
     * too.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DalratroStatusData) return false
        if (dalratroCardOrders != other.dalratroCardOrders) return false
        if (queueStatus != other.queueStatus) return false
        return true
    }

    /**
     * Hashes the list, which combines each DalratroCardOrder hash, then the queue status,
     * following the same fields as equals.
     */
    override fun hashCode(): Int {
        var result = dalratroCardOrders.hashCode()
        result = 31 * result + queueStatus.hashCode()
        return result
    }

    override fun toString(): String {
        return "DalratroStatusData(dalratroCardOrders=$dalratroCardOrders, queueStatus=$queueStatus)"
    }
}
