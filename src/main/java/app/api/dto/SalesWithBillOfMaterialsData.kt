/*
 * Carries sales data for one unit: homeowner, install date, purchase order, model and serial,
 * warranty items, generic QA codes and error messages, each mapped from its JSON key.
 */
package app.api.dto

import app.warranty3.ErrorMessage
import com.google.gson.annotations.SerializedName

/**
 * branchId is an Int here, while SalesWithBillOfMaterialRequest sends branch_id as a String; the
 * owner and every list may be null.
 */
data class SalesWithBillOfMaterialsData(
    @SerializedName("homeowner")
    var owner: HomeOwner?,
    @SerializedName("branch_id")
    var branchId: Int,
    @SerializedName("error_messages")
    var errors: List<ErrorMessage>?,
    @SerializedName("installation_date")
    var installationDate: String,
    @SerializedName("mincron_unit_guid")
    var mincronUnitGuid: String,
    @SerializedName("purchase_order_number")
    var purchaseOrderNumber: String,
    @SerializedName("unit_model_number")
    var unitModelNumber: String?,
    @SerializedName("unit_serial_number")
    var unitSerialNumber: String?,
    @SerializedName("warranty_items")
    var warrantyItems: List<SalesWarrantyItem>?,
    @SerializedName("qa_codes_generic")
    var genericQaCodeResponses: List<QaCodeResponse>?
)
