/*
 * Gson envelope whose nullable data key holds bill-of-materials responses.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

data class BillOfMaterialsResponseBody(
    @SerializedName("data") val data: List<BillOfMaterialsResponse>?
)
