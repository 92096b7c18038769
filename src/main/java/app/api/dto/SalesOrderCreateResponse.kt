/*
 * Gson model that reads the result key as isAddToCartSuccessful.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

data class SalesOrderCreateResponse (
    @SerializedName("result") val isAddToCartSuccessful: Boolean
)
