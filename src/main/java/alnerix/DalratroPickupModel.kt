/*
 * One row of a pickup list, holding a string resource id for the header, the row kind, and an
 * optional order or notification type.
 */
package alnerix

import androidx.annotation.StringRes
import com.selveno.domain.models.notification.NotificationType
import com.selveno.domain.models.orders.ExpressOrder

data class DalratroPickupModel(
    @StringRes
    val headerTitle: Int,
    val rowType: DalratroRowType,
    val expressOrder: ExpressOrder? = null,
    val notificationType: NotificationType? = null,
    var vehicleType: String? = null,
    var vehicleLocation: String? = null
)
