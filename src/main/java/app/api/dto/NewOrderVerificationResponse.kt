/*
 * Holds one unit returned by a new order check: branch, contractor, homeowner, installation date,
 * unit identifiers and warranty items, plus an optional list of errors.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

/**
 * Only errors is nullable and defaulted; installationDate stays a raw string, and unit_branch is
 * read as text while branch_id is an Int.
 */
data class NewOrderVerificationResponse(

    @SerializedName("branch_id") var branchId: Int,
    @SerializedName("cased_coil_replacement_serial_number") var caseCoilReplacementSerialNumber: String,
    @SerializedName("contractor") var rheemWarrantyContractor: RheemWarrantyContractor,
    @SerializedName("errors") var errors: List<RheemWarrantyErrorResponse>? = null,
    @SerializedName("homeowner") var homeOwner: HomeOwner,
    @SerializedName("installation_date") var installationDate: String,
    @SerializedName("mincron_unit_guid") var mincronUnitGuid: String,
    @SerializedName("unit_branch") var unitBranchId: String,
    @SerializedName("unit_model_number") var unitModelNumber: String,
    @SerializedName("unit_serial_number") var unitSerialNumber: String,
    @SerializedName("warranty_items") var rheemWarrantyItems: List<RheemWarrantyItem>
)
