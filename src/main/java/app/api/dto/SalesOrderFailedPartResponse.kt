/*
 * Gson model of a failed part with description, item number, nested QA codes, labor limits as
 * nullable integers and a translated replacement part number.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

data class SalesOrderFailedPartResponse(
    @SerializedName("component_description") val componentDescription: String?,
    @SerializedName("component_item_number") val componentItemNumber: String?,
    @SerializedName("qa_code") val qaCodeList: List<QaCodeResponse>?,
    @SerializedName("days_after_install_for_labor") val daysAfterInstallForLabor: Int?,
    @SerializedName("max_labor") val maxLabor: Int?,
    @SerializedName("replacement_part_number_translated") val replacementPartNumberTranslated: String?
)
