/*
 * One validation result: a missing-info flag plus a nullable list of errors.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

data class CreditMemoValidateResponse(
    @SerializedName("missing_info")
    var isMissingInfo: Boolean,
    @SerializedName("errors")
    var errors: List<RheemWarrantyErrorResponse>?
)
