/*
 * Uses the same four keys as QaCodeResponse but reads both flags as nullable strings instead of
 * booleans.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

data class ReasonForFailure(

    @SerializedName("code_description") var codeDescription: String?,
    @SerializedName("code_id") var codeId: String?,
    @SerializedName("is_active") var isActive: String?,
    @SerializedName("is_generic_list") var isGenericList: String?
)
