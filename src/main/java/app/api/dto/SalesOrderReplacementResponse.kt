/*
 * Unwraps the JSON envelope whose data key holds one SalesWithBillOfMaterialsData object.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

data class SalesOrderReplacementResponse(
    @SerializedName("data")
    val data: SalesWithBillOfMaterialsData
)
