/*
 * Builds the JSON body for one unit's warranty claim, with branch, contractor, homeowner, unit
 * identifiers and warranty items, each mapped to a snake_case key.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

/**
 * Optional text fields default to empty strings and shippingFee defaults to 0. Gson still writes
 * those keys, because it skips only null values. unitType defaults to the string "0", and
 * unitBranchId is a String while branchId is an Int.
 */
data class SalesOrderValidateRequest(
    @SerializedName("branch_id")
    val branchId: Int,
    @SerializedName("cased_coil_replacement_serial_number")
    val caseCoilReplacementSerialNumber: String = "",
    @SerializedName("contractor")
    val rheemWarrantyContractor: RheemWarrantyContractor,
    @SerializedName("failed_date")
    val failedDate: String = "",
    @SerializedName("homeowner")
    val homeOwner: HomeOwner,
    @SerializedName("installation_date")
    val installationDate: String,
    @SerializedName("mincron_unit_guid")
    val mincronUnitGuid: String,
    @SerializedName("purchase_order_number")
    val purchaseOrderNumber: String = "",
    @SerializedName("replaced_date")
    val replacedDate: String = "",
    @SerializedName("shipping_fee")
    val shippingFee: Int = 0,
    @SerializedName("special_instructions")
    val specialInstructions: String = "",
    @SerializedName("unit_branch")
    val unitBranchId: String,
    @SerializedName("unit_model_number")
    val unitModelNumber: String,
    @SerializedName("unit_serial_number")
    val unitSerialNumber: String,
    @SerializedName("unit_type")
    val unitType: String = "0",
    @SerializedName("warranty_items")
    val rheemWarrantyItems: List<RheemWarrantyItem>,
)
