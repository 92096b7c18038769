/*
 * Envelope whose nullable data key wraps one SalesOrderCreateResponse.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

data class SalesOrderCreateResponseBody(
    @SerializedName("data") val data: SalesOrderCreateResponse?
)
