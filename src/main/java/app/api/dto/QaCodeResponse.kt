package app.api.dto

import com.google.gson.annotations.SerializedName

/**
 * Same keys as ReasonForFailure, but the flags here are parsed as Boolean, not String.
 */
data class QaCodeResponse(
    @SerializedName("code_description")
    val description: String?,

    @SerializedName("code_id")
    val id: String?,

    @SerializedName("is_active")
    val isActive: Boolean?,

    @SerializedName("is_generic_list")
    val isPartOfGenericList: Boolean?,
)
