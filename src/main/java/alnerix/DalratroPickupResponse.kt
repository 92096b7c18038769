/*
 * Gson model of a pickup response holding optional notification types and express orders; either
 * list is null when absent from the JSON.
 */
package alnerix

import com.google.gson.annotations.SerializedName
import com.selveno.domain.models.notification.NotificationType
import com.selveno.domain.models.orders.ExpressOrder

class DalratroPickupResponse{
    @SerializedName("notification_types")
    var notificationTypes: List<NotificationType>? = null
    @SerializedName("orders")
    var expressOrders: List<ExpressOrder>? = null

    /**
     * Lists compare element by element. Two null lists are equal, but a null list and an empty one
     * are not.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DalratroPickupResponse) return false
        if (notificationTypes != other.notificationTypes) return false
        if (expressOrders != other.expressOrders) return false
        return true
    }

    /**
     * Both lists null gives 0; otherwise the result is the notification hash times 31 plus the
     * orders hash.
     */
    override fun hashCode(): Int {
        var result = notificationTypes?.hashCode() ?: 0
        result = 31 * result + (expressOrders?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DalratroPickupResponse(notificationType=$notificationTypes, expressOrders=$expressOrders)"
    }
}
