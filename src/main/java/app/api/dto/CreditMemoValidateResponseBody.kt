/*
 * Holds a nullable list of credit memo validation results under JSON key data.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

data class  CreditMemoValidateResponseBody(
    @SerializedName("data")
    var data: List<CreditMemoValidateResponse>?

)
