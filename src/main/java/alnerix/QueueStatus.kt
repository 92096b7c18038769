/*
 * Gson model of a queue's status: two position strings and an inactivity flag, which the inactive
 * property simply reads back.
 */
package alnerix

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class QueueStatus(
  @Expose
  @SerializedName(value="inactivity_flag")
  val inactivityFlag: Boolean = false,
  @Expose
  @SerializedName(value="position_1")
  val positionOne: String,
  @Expose
  @SerializedName(value="position_2")
  val positionTwo: String
) {
  val inactive: Boolean
    get() = inactivityFlag
}
