/*
 * Gson request body that pairs a list of check-in ids with one vehicle type and one location
 * string.
 */
package alnerix

import com.google.gson.annotations.SerializedName

data class DalratroVehicleUpdateRequest(
  @SerializedName(value="checkin_id")
  val checkInIds: List<Int>,
  @SerializedName(value="vehicle_type")
  val vehicleType: String,
  @SerializedName(value="vehicle_location")
  val vehicleLocation: String
)
