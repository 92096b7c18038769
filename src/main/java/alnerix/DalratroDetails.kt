/*
 * Gson model of a check-in's queue state: position, status, ticket, check-in id, handshake flag,
 * loading readiness and vehicle data. DalratroCardOrder nests it, so that class's equality and
 * hash depend on this one's. Because currentStatus and ticketNumber are lateinit, equals, hashCode
 * and toString throw if either was never set.
 */
package alnerix

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DalratroDetails {
  @SerializedName("position_in_queue")
  @Expose
  var positionInQueue = 0

  @SerializedName("current_status")
  @Expose
  lateinit var currentStatus: String

  @SerializedName("ticket_number")
  @Expose
  lateinit var ticketNumber: String

  @SerializedName("checkin_id")
  @Expose
  var checkInNumber: Int ?= null

  @SerializedName("handshake_required")
  @Expose
  var isHandshakeRequired = false

  /**
   * Orders checked in together share this number.
   */
  val dalratroPosition: Int?
    get() = checkInNumber

  @SerializedName("ready_for_loading")
  @Expose
  var readyForLoading = false

  @SerializedName("vehicle_type")
  @Expose
  var vehicleType: String ?= null

  @SerializedName("vehicle_location")
  @Expose
  var vehicleLocation: String ?= null

  fun isReadyToLoad() = readyForLoading
  /**
   * True when at least one of vehicleLocation and vehicleType has non-blank text. A type of "van"
   * with a null location gives true; both null or blank gives false.
   */
  fun hasVehicleInfo() = !(vehicleLocation.isNullOrBlank() && vehicleType.isNullOrBlank())

  /**
   * isHandshakeRequired takes no part here or in hashCode, so two instances that differ only in
   * that flag are equal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DalratroDetails) return false
    if (positionInQueue != other.positionInQueue) return false
    if (currentStatus != other.currentStatus) return false
    if (ticketNumber != other.ticketNumber) return false
    if (checkInNumber != other.checkInNumber) return false
    if (readyForLoading != other.readyForLoading) return false
    if (vehicleType != other.vehicleType) return false
    if (vehicleLocation != other.vehicleLocation) return false
    return true
  }

  /**
   * Uses the same fields in the same order as equals; nullable ones add 0 when null.
   */
  override fun hashCode(): Int {
    var result = positionInQueue.hashCode()
    result = 31 * result + currentStatus.hashCode()
    result = 31 * result + ticketNumber.hashCode()
    result = 31 * result + (checkInNumber?.hashCode() ?: 0)
    result = 31 * result + (if (readyForLoading) 1 else 0)
    result = 31 * result + (vehicleType?.hashCode() ?: 0)
    result = 31 * result + (vehicleLocation?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "DalratroDetails(positionInQueue=$positionInQueue, currentStatus=$currentStatus, ticketNumber=$ticketNumber, checkInNumber=$checkInNumber, readyForLoading=$readyForLoading, vehicleType=$vehicleType, vehicleLocation=$vehicleLocation)"
  }
}
