/*
 * Gson model of one bill-of-materials entry, holding failed-part items, a model number and generic
 * QA codes, all nullable.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

data class BillOfMaterialsResponse (
    @SerializedName("bill_of_material_items") val billOfMaterialItems: List<FailedPartResponse>?,
    @SerializedName("marketing_model_number") val marketingModelNumber: String?,
    @SerializedName("qa_codes_generic") val genericQaCodeResponses: List<QaCodeResponse>?
)
