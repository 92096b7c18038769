/*
 * Holds a nullable list of credit memo prepare results under JSON key data.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

data class  CreditMemoPrepareResponseBody(
    @SerializedName("data")
    var data: List<CreditMemoPrepareResponse>?

)
