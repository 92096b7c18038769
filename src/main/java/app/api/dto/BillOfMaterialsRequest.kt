/*
 * Gson body for a bill-of-materials lookup by serial number; only customer_id is nullable, and
 * ecom maps to showOnlyEcomProducts.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

data class BillOfMaterialsRequest(
    @SerializedName("branch_id") val branchId: String,
    @SerializedName("customer_id") val customerId: String?,
    @SerializedName("serial_number") val serialNumber: String,
    @SerializedName("vendor") val vendor: String,
    @SerializedName("ecom") val showOnlyEcomProducts: Boolean
)
