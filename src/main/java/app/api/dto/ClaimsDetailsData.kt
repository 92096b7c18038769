/*
 * Holds one claim's details as Gson reads them from JSON. Each property is bound to a snake_case
 * key by @SerializedName, so Kotlin names can differ from the keys, for example baseGUIId from
 * base_guid.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

/**
 * Only the two home-owner names, the address and descriptionOfFailure are typed nullable. Gson
 * fills fields reflectively, so a missing key can still leave a non-null String holding null.
 * Dates and history stay unparsed strings.
 */
data class ClaimsDetailsData(
    @SerializedName("base_guid")
    val baseGUIId: String,
    @SerializedName("change_history")
    val changeHistory: String,
    @SerializedName("created_date_time")
    val createdDateTime: String,
    @SerializedName("customer_account_number")
    val customerAccountNumber: String,
    @SerializedName("customer_conf_email")
    val customerConfEmail: String,
    @SerializedName("customer_name")
    val customerName: String,
    @SerializedName("date_installed")
    val dateInstalled: String,
    @SerializedName("home_owner_first_name")
    val homeOwnerFirstName: String?,
    @SerializedName("home_owner_last_name")
    val homeOwnerLastName: String?,
    @SerializedName("manufacturer")
    val manufacturer: String,
    @SerializedName("mobile_user_id")
    val mobileUserId: String,
    @SerializedName("unit_model_number")
    val unitModelNumber: String,
    @SerializedName("unit_serial_number")
    val unitSerialNumber: String,
    @SerializedName("warranty_items")
    val warrantyItemsList: List<WarrantyItems>,
    @SerializedName("warranty_type")
    val warrantyType: String,
    @SerializedName("warranty_validated")
    val warrantyValidated: Boolean,
    @SerializedName("home_owner_address")
    val rheemWarrantyAddress: RheemWarrantyAddress?,
    @SerializedName("description_of_failure")
    val descriptionOfFailure: String?,
)
