/*
 * Describes one QA code by id and description, with active and generic-list flags, each nullable
 * and parsed as JSON booleans.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

data class QaCodeResponse(
    @SerializedName("code_description")
    val codeDescription: String?,

    @SerializedName("code_id")
    val codeId: String?,

    @SerializedName("is_active")
    val isActive: Boolean?,

    @SerializedName("is_generic_list")
    val isGenericList: Boolean?,
)
