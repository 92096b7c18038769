/*
 * Gson model holding an optional vehicle type and location, each defaulting to null.
 */
package alnerix

import com.google.gson.annotations.SerializedName

data class VehicleSpecs(
  @SerializedName(value="type")
  val vehicleType: String? = null,
  @SerializedName(value="location")
  val vehicleLocation: String? = null
)
