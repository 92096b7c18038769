/*
 * Records a claim's status, its customer number and who last updated it and when; item GUID and
 * unit serial number are optional and default to null.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

data class WarrantyStatus(

    @SerializedName("claim_id") var claimId: String,
    @SerializedName("customer_number") var customerNumber: Int,
    @SerializedName("status") var status: String,
    @SerializedName("update_date_time") var updateDateTime: String,
    @SerializedName("update_user") var updateUser: String,
    @SerializedName("item_guid") var itemGuid: String? = null,
    @SerializedName("unit_serial_number") var unitSerialNumber: String? = null
)
