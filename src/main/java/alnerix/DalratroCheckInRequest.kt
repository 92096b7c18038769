/*
 * Request body for checking a customer in at a branch, with optional name, company, region,
 * vehicle data, selected express orders and notification types. Gson reads the private fields
 * directly, so only their SerializedName keys reach the JSON.
 */
package alnerix

import com.google.gson.annotations.SerializedName
import com.selveno.domain.models.notification.NotificationType
import com.selveno.domain.models.orders.ExpressOrder

data class DalratroCheckInRequest(
  @SerializedName("branch_id")
  private val branchId: String,

  @SerializedName("customer_name")
  private val customerName: String?,

  @SerializedName("customer_unique_id")
  private val customerEmail: String,

  @SerializedName("company_name")
  private val companyName: String?,

  @SerializedName("region_code")
  private val regionCode: String?,

  @SerializedName("vehicle_type")
  private val vehicleType: String?,

  @SerializedName("vehicle_location")
  private val vehicleLocation: String?,

  @SerializedName("customer_orders")
  private val customerOrders: List<ExpressOrder>?,

  @SerializedName("notification_types")
  private val notificationTypes: List<NotificationType>?

) {
  /**
   * Replaces the generated toString, labelling customerOrders as selectedExpressOrders and
   * notificationTypes as notifications; the field customerEmail is sent under the key
   * customer_unique_id.
   */
  override fun toString(): String {
    return "DalratroCheckInRequest(branchId=$branchId, customerName=$customerName, customerEmail=$customerEmail, companyName=$companyName, regionCode=$regionCode, vehicleType=$vehicleType, vehicleLocation=$vehicleLocation, selectedExpressOrders=$customerOrders, notifications=$notificationTypes)"
  }
}
