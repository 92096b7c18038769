package alnerix

import com.google.gson.annotations.SerializedName

/**
 * One check-in of a proximity report.
 */
data class DalratroCheckIn(
    @SerializedName("checkin_id")
    val checkInId: Int
)
