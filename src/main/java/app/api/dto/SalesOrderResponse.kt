/*
 * Envelope whose nullable data key holds the SalesOrderData rows.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

data class SalesOrderResponse(
    @SerializedName("data") val data: List<SalesOrderData>?
)
