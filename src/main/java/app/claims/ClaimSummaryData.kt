package app.claims

import com.google.gson.annotations.SerializedName

/**
 * Class to define a summary data object when Claim summary is requested
 *
 * Receives data with the following structure
 * {
 *  item_guid
 *  unit_guid
 *  unit_serial
 *  status
 *  update_date
 * }
 * @param itemGUID Guid for the claim we are viewing
 * @param unitGUID Guid for the unit in the claim we are viewing
 * @param serial Unit serial for the claim we are viewing
 * @param status status of claim we are viewing
 * @param lastModified date of the update of this claim
 */
data class ClaimSummaryData(
    @SerializedName("item_guid")
    val itemGuid: String,
    @SerializedName("unit_guid")
    val unitGUID: String,
    @SerializedName("unit_serial")
    val unitSerial: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("update_date")
    val updateDate: String
)
